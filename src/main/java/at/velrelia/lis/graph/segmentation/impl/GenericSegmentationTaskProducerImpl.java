/*
 * Runs task production on its own thread. produceSegments stores the queue and options in fields,
 * then starts a thread on this object whose run calls doProduce. doProduce hands the dao the
 * queue, the upper-left corner of the bounds as a point, the bounds and the access types. The
 * caller gets the thread back and can poll the queue while it is alive. With non-null bounds the
 * dao must be set before produceSegments is called.
 */
package at.velrelia.lis.graph.segmentation.impl;

import at.velrelia.gitechsuite.utils.GeoHelper;
import at.velrelia.lis.graph.model.IWaySegment;
import at.velrelia.lis.graph.segmentation.ISegmentationTaskProducer;
import at.velrelia.lis.graph.segmentation.dao.ISegmentationConnectionPointDao;
import at.velrelia.lis.graph.segmentation.model.ISegmentationTask;
import at.velrelia.lis.graph.service.IGraphProcessingOptions;

import com.vividsolutions.jts.geom.Polygon;

import java.util.concurrent.BlockingQueue;

public abstract class GenericSegmentationTaskProducerImpl<T extends IWaySegment, Q extends ISegmentationTask> implements ISegmentationTaskProducer<T,Q>{
	
	protected BlockingQueue<Q> queue;
	
	protected IGraphProcessingOptions<T> options;


	
	
	protected ISegmentationConnectionPointDao<Q> dao;
	
	@Override
	public Thread produceSegments(BlockingQueue<Q> queue, IGraphProcessingOptions<T> options) {
		// Kept in fields because run takes no arguments; the thread started below reads them, so
		// they are assigned before start.
		this.queue = queue;
		this.options = options; 
		
		Thread parserThread = new Thread(this);
		parserThread.setName("Segment Task Producer");
		parserThread.start();
		
		return parserThread;
	}
	@Override
	public void run() {
		doProduce();
	}
	
	protected void doProduce(){

		Polygon bounds = options.getBounds();



		// With null bounds nothing is read and the thread ends at once, so a consumer polling
		// until the thread dies and the queue is empty stops straight away.
		if(bounds != null) {

			//start reading from the upper left corner of the bounds
			double minX = bounds.getEnvelopeInternal().getMinX();
			double maxY = bounds.getEnvelopeInternal().getMaxY();


			dao.readWaysWithConnectionPoints(queue, GeoHelper.createPoint(minX, maxY, 0, bounds.getSRID()), bounds, options.getAccessTypes());
		}
	}
	/**
	 * @return the dao
	 */
	public ISegmentationConnectionPointDao<Q> getDao() {
		return dao;
	}
	/**
	 * @param dao the dao to set
	 */
	public void setDao(ISegmentationConnectionPointDao<Q> dao) {
		this.dao = dao;
	}

	
}
