package at.mirofen.traffic_server.api.graph;

import at.velrelia.lis.graph.model.IWaySegment;

import java.util.Date;
import java.util.List;

/**
 * The graph service provides the graph data from the connected data source.
 */
public interface ISimpleTrafficAPIGraphService {

	/**
	 * Return the graph.
	 * 
	 * @param reload Whether to reload the graph.
	 * @return The graph's way segments.
	 */
	public List<IWaySegment> getGraph(boolean reload);

	/**
	 * Checks if there is a newer graph available.
	 * 
	 * @param lastUpdate Timestamp of the last time the graph has been loaded.
	 * @return True in case a newer graph is available. False otherwise.
	 */
	public boolean graphUpdateRequired(Date lastUpdate);
	
}
