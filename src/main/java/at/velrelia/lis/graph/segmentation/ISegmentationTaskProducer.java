package at.velrelia.lis.graph.segmentation;

import at.velrelia.lis.graph.model.IWaySegment;
import at.velrelia.lis.graph.segmentation.model.ISegmentationTask;
import at.velrelia.lis.graph.service.IGraphProcessingOptions;

import java.util.concurrent.BlockingQueue;

/**
 * Fills the queue with segmentation tasks for the area of the options on its own thread.
 */
public interface ISegmentationTaskProducer<T extends IWaySegment, Q extends ISegmentationTask> extends Runnable {

	/**
	 * @return the started producer thread; it ends when all tasks are queued
	 */
	public Thread produceSegments(BlockingQueue<Q> queue, IGraphProcessingOptions<T> options);

}
