package at.velrelia.lis.graph.segmentation.dao;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Dao which is used to load required way and node objects during segmentation process.
 */
public interface ISegmentationNodeTagLoadDao {

	/**
	 * Get tags for all requested notes mapped to their related node id.
	 */
	public Map<Long, Map<String, String>> getNodeTagsForNodeIds(Set<Long> nodeIds);

	
	/**
	 * Returns a map with wayIds as keys and an ordered list (by nr in way) of node ids as values.
	 */
	public Map<Long, List<Long>> getNodesForWays(Set<Long> wayIds);
	
	
	/**
	 * Returns the nodeId which is the nrInWay part of a way.
	 */
	public Long getNodeIdForWay(Long wayId, int nrInWay);


	/**
	 * Counterpart of getNodeIdForWay: returns the position (nr in way) of the given node within
	 * the given way.
	 */
	public int getNrInWayForNode(long groupInnerconnectionPoint, long wayId);
}
