package at.velrelia.lis.graph.persistence;

import at.velrelia.lis.graph.model.IWaySegment;
import at.velrelia.lis.graph.model.IWaySegmentContainer;
import at.velrelia.lis.graph.model.SegmentAccessType;

import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

import java.util.List;
import java.util.concurrent.BlockingQueue;

/**
 * Interface for read data access. you can use this instance for accessing
 * already saved graph data. implementations have to <b>make sure to use the
 * same schema/meta data</b> as the {@link IGraphWriteDao} used for persisting
 * the data! if they are using different schemas nothing work as expected
 */
public interface IGraphReadDao<T extends IWaySegment> {

	/**
	 * loads the segments within the bounding polygon. This is used for paged
	 * segment reading.
	 * 
	 * @param next
	 * @param boundingPoly
	 * @param myGraph
	 * @param labelMode
	 * @param withGeoms
	 * @param networkTypeFilter
	 * @param forTest
	 */
	public IWaySegmentContainer<T> fetchStreetSegments(
			IWaySegmentContainer<T> next, Polygon boundingPoly, String myGraph,
			boolean labelMode, boolean withGeoms,
			List<SegmentAccessType> networkTypeFilter, boolean forTest);

	/**
	 * reads all segments for the specified graph and writes the result in the
	 * specified blocking queue.
	 * 
	 * @param segmentWriteQueue
	 * @param myGraph
	 */
	public void readStreetSegments(BlockingQueue<T> segmentWriteQueue,
			String myGraph);

	/**
	 * returns a segment by its id. if wanted the segment is fetched with all
	 * connections and in a second step also the connected segments and their
	 * connections.
	 * 
	 * @param mainGraph
	 * @param segmentId
	 * @param fetchWithConnections
	 * @param fetchConnectedSegmentsWithConnections
	 */
	public T getSegmentById(String mainGraph, long segmentId,
			boolean fetchWithConnections,
			boolean fetchConnectedSegmentsWithConnections);

	/**
	 * returns a list of segments by their ids. if wanted the segments are
	 * fetched with all connections and in a second step also the connected
	 * segments and their connections.
	 * 
	 * @param mainGraph
	 * @param segmentIds
	 * @param fetchWithConnections
	 * @param fetchConnectedSegmentsWithConnections
	 */
	List<T> getSegmentsById(String mainGraph, List<Long> segmentIds,
			boolean fetchWithConnections,
			boolean fetchConnectedSegmentsWithConnections);

	/**
	 * checks if the graph already exists.
	 * 
	 * @param myGraph
	 */
	public boolean checkIfGraphExists(String myGraph);

	/**
	 * finds the segment next to the given point.
	 * 
	 * @param myGraph
	 * @param point
	 */
	public T findNearestSegment(String myGraph, Point point);

	/**
	 * finds the nearest segment within the specified distance. maxDist is in
	 * meter! withGeoms flags if the nearest segment geometry should be returned
	 * too
	 * 
	 * @param myGraph
	 * @param geom
	 * @param maxDist
	 * @param withGeoms
	 */
	public T findNearestSegment(String myGraph, Point geom, double maxDist,
			boolean withGeoms);

	/**
	 * finds all segments next to the given point.
	 * 
	 * @param myGraph
	 * @param geom
	 * @param maxDist
	 */
	public List<T> findNearestSegments(String myGraph, Point geom,
			double maxDist);

}
