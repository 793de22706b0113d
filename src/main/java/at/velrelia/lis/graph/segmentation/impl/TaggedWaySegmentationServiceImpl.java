package at.velrelia.lis.graph.segmentation.impl;

import at.velrelia.lis.graph.model.ITaggedWaySegment;
import at.velrelia.lis.graph.segmentation.ISegmentationTaskProducer;
import at.velrelia.lis.graph.segmentation.IWayConnectionBuilder;
import at.velrelia.lis.graph.segmentation.model.IWayTagsAwareSegmentationTask;

/**
 * Segmentation into segments with their way tags: a generic task producer on the task dao per
 * run, and the injected connection builder.
 */
public class TaggedWaySegmentationServiceImpl extends TaggedSegmentationServiceImpl {

	@Override
	protected ISegmentationTaskProducer<ITaggedWaySegment, IWayTagsAwareSegmentationTask> getSegmentationTaskProducer() {
		return withTaskDao(new GenericSegmentationTaskProducerImpl<ITaggedWaySegment, IWayTagsAwareSegmentationTask>() {
		});
	}

	@Override
	protected IWayConnectionBuilder<ITaggedWaySegment> getWayConnectionBuilder() {
		return wayConnectionBuilder;
	}

}
