package at.velrelia.lis.graph.segmentation.impl;

import at.velrelia.lis.graph.model.ITaggedWaySegment;
import at.velrelia.lis.graph.segmentation.ISegmentationTaskProducer;
import at.velrelia.lis.graph.segmentation.IWayConnectionBuilder;
import at.velrelia.lis.graph.segmentation.model.IWayNodeAndNodeTagCacheAwareSegmentationTask;

/**
 * Segmentation into segments with their way tags and the tags of their end nodes: a
 * TaggedNodeTagAwareSegmentationTaskProducerImpl on the task dao per run, and the injected
 * connection builder.
 */
public class TaggedNodeTagAwareWaySegmentationServiceImpl extends TaggedNodeTagAwareSegmentationServiceImpl {

	@Override
	protected ISegmentationTaskProducer<ITaggedWaySegment, IWayNodeAndNodeTagCacheAwareSegmentationTask> getSegmentationTaskProducer() {
		return withTaskDao(new TaggedNodeTagAwareSegmentationTaskProducerImpl());
	}

	@Override
	protected IWayConnectionBuilder<ITaggedWaySegment> getWayConnectionBuilder() {
		return wayConnectionBuilder;
	}

}
