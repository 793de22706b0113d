package at.velrelia.lis.graph.persistence;

import at.velrelia.lis.graph.model.IWaySegment;
import at.velrelia.lis.graph.model.IWaySegmentConnection;
import at.velrelia.lis.graph.persistence.exception.GraphAlreadyExistException;

import java.util.List;

/**
 * service interfaces for writing segments and segment connections. beside
 * saving the segments there are methods to update the segment speed and time
 * and the segment attributes.
 *
 * @param <T>
 *            the type of the written segments
 */
public interface IGraphWriteDao<T extends IWaySegment> {

	/**
	 * saves the segments of the given graph. Saves not the connections!
	 * 
	 * WARNING: you have to call {@link #saveConnections(List, String)} or
	 * {@link #saveConnectionsOnSegments(List, boolean, String)} on your own!
	 * otherwise the cons won't be persisted!
	 * 
	 * @param segments
	 * @param graphName
	 */
	public void saveSegments(List<T> segments, String graphName);

	/**
	 * persists the connections.
	 * 
	 * @param connections
	 * @param graphName
	 */
	@Deprecated
	public long saveConnections(List<IWaySegmentConnection> connections,
			String graphName);

	/**
	 * saves the connections held by the given segments.
	 * 
	 * @param segments
	 * @param removeConnectionsFirst
	 * @param graphName
	 */
	public long saveConnectionsOnSegments(List<T> segments,
			boolean removeConnectionsFirst, String graphName);

	/**
	 * updates the segment attributes
	 * 
	 * @param segments
	 * @param graphName
	 */
	public long updateSegmentAttribtues(List<T> segments, String graphName);

	/**
	 * updates only the time dependent values of the segments (speed and time)
	 * 
	 * @param segments
	 * @param graphName
	 */
	public long updateSegmentSpeedAndTime(List<T> segments, String graphName);

	/**
	 * creates a graph into which the segments will be saved.
	 * 
	 * @throws GraphAlreadyExistException
	 * 
	 */
	public void createGraph(String myGraph, boolean dropFirst)
			throws GraphAlreadyExistException;
}
