package at.velrelia.lis.graph.segmentation;

import at.velrelia.lis.graph.model.IWaySegment;
import at.velrelia.lis.graph.persistence.IGraphReadDao;

import java.util.concurrent.BlockingQueue;

/**
 * Reads the stored segments of a graph into the queue on its own thread.
 */
public interface IWaySegmentProducer<T extends IWaySegment> extends Runnable {

	/**
	 * @return the started producer thread; it ends when all segments are queued
	 */
	public Thread produceSegments(BlockingQueue<T> queue, String graphName);

	public IGraphReadDao<T> getDao();

	public void setDao(IGraphReadDao<T> dao);

}
