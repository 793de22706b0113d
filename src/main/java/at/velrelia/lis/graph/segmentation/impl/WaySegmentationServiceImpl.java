package at.velrelia.lis.graph.segmentation.impl;

import at.velrelia.lis.graph.model.IWaySegment;
import at.velrelia.lis.graph.segmentation.ISegmentationTaskProducer;
import at.velrelia.lis.graph.segmentation.IWayConnectionBuilder;
import at.velrelia.lis.graph.segmentation.model.ISegmentationTask;

/**
 * Segmentation into plain segments: a SegmentationTaskProducerImpl on the task dao per run, and
 * the injected connection builder.
 */
public class WaySegmentationServiceImpl extends SegmentationServiceImpl {

	@Override
	protected ISegmentationTaskProducer<IWaySegment, ISegmentationTask> getSegmentationTaskProducer() {
		return withTaskDao(new SegmentationTaskProducerImpl());
	}

	@Override
	protected IWayConnectionBuilder<IWaySegment> getWayConnectionBuilder() {
		return wayConnectionBuilder;
	}

}
