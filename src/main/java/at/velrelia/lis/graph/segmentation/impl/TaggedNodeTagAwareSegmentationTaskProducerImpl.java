/*
 * Binds the generic task producer to tagged way segments and to tasks that carry a node tag cache.
 */
package at.velrelia.lis.graph.segmentation.impl;

import at.velrelia.lis.graph.model.ITaggedWaySegment;
import at.velrelia.lis.graph.segmentation.model.IWayNodeAndNodeTagCacheAwareSegmentationTask;

public class TaggedNodeTagAwareSegmentationTaskProducerImpl extends GenericSegmentationTaskProducerImpl<ITaggedWaySegment, IWayNodeAndNodeTagCacheAwareSegmentationTask> {

}
