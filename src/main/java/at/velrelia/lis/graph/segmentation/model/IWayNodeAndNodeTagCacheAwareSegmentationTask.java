package at.velrelia.lis.graph.segmentation.model;

import at.velrelia.lis.graph.cache.INodeTagCache;

import java.util.List;

/**
 * Segmentation task that gets the node ids of its way and a cache with the tags of those nodes.
 */
public interface IWayNodeAndNodeTagCacheAwareSegmentationTask extends ISegmentationTask {

	public List<Long> getNodeIds();

	public void setNodeIds(List<Long> nodeIds);

	public INodeTagCache getCache();

	public void setCache(INodeTagCache cache);

}
