package at.velrelia.lis.graph.segmentation.model;

import at.velrelia.lis.graph.model.IWayTagsAware;

/**
 * Segmentation task that carries the tags of its way.
 */
public interface IWayTagsAwareSegmentationTask extends ISegmentationTask, IWayTagsAware {

}
