package at.velrelia.lis.graph.segmentation.impl;

import at.velrelia.gitechsuite.utils.GeoHelper;
import at.velrelia.lis.graph.model.IGraphMetadata;
import at.velrelia.lis.graph.model.IWaySegment;
import at.velrelia.lis.graph.model.IWaySegmentConnection;
import at.velrelia.lis.graph.persistence.exception.GraphAlreadyExistException;
import at.velrelia.lis.graph.processor.ISegmentProcessor;
import at.velrelia.lis.graph.segmentation.ISegmentationTaskProducer;
import at.velrelia.lis.graph.segmentation.IWayConnectionBuilder;
import at.velrelia.lis.graph.segmentation.IWaySegmentationService;
import at.velrelia.lis.graph.segmentation.dao.ISegmentationConnectionPointDao;
import at.velrelia.lis.graph.segmentation.listeners.ISegmentationFinishedListener;
import at.velrelia.lis.graph.segmentation.model.ISegmentationTask;
import at.velrelia.lis.graph.segmentation.processor.IWaySegmentProcessor;
import at.velrelia.lis.graph.service.IGraphProcessingOptions;
import at.velrelia.lis.graph.service.impl.GenericGraphProcessingService;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;

import org.apache.commons.lang.time.StopWatch;
import org.apache.log4j.Logger;
import org.springframework.transaction.annotation.Transactional;

/**
 * Drives segmentation. A producer thread fills a bounded queue with tasks, and this thread turns
 * the tasks into segments, then saves and connects them in batches.
 */
public abstract class GenericSegmentationServiceImpl<T extends IWaySegment, Q extends ISegmentationTask> extends GenericGraphProcessingService<T> implements IWaySegmentationService<T>{

	private static Logger log = Logger.getLogger(GenericSegmentationServiceImpl.class);

	/**
	 * Capacity of the task queue handed to the producer. ArrayBlockingQueue rejects a capacity
	 * below 1, so this must be positive.
	 */
	protected int queueSize = 100000;

	/**
	 * Ids of segments that crossed the circle of an earlier batch. They were saved then and stay
	 * here until a later batch fully contains them. Recreated on every run.
	 */
	protected  Set<Long> segmentIdsCrossedBounds = null;

	/**
	 * Connections already written for the segments in segmentIdsCrossedBounds, keyed by segment
	 * id, so later batches write only connections not yet saved.
	 */
	protected Map<Long, List<IWaySegmentConnection>> savedConnectionsOfUnfinishedSegments = null;

	
	@Override
	@PostConstruct
	public void setup(){
		super.setup();
	}

	protected abstract Collection<T> processSegmentationTask(Q task);
	
	@Override
	public IGraphMetadata createSegments(IGraphProcessingOptions<T> options) throws GraphAlreadyExistException {
		log.info("segmentation job started at " + new Date());
		StopWatch timer = new StopWatch();
		timer.start();
		
		
		BlockingQueue<Q> queue = new ArrayBlockingQueue<Q>(queueSize);
		
		
		try {
			// Fails before any producer starts if the graph exists and override is not requested.
			segmentWriteDao.createGraph(options.getGraphName(), options.isOverrideGraphIfExtists());
			
		} catch (GraphAlreadyExistException e1) {
				log.error("graph could not be created");
				throw e1;
		}
		
		ISegmentationTaskProducer<T,Q> producer = getSegmentationTaskProducer();
		Thread producerThread = producer.produceSegments(queue, options);
		
		List<T> allProducedSegments = new ArrayList<T>();
		
		//store the created segments
		List<T> segments = new ArrayList<T>();
		
		int totalSegmentsFlushed = 0;
		int totalConnectionsFlushed = 0;
		
		// Per-run state shared with processFinishedSegments and filterAlreadySavedConns, so one
		// instance serves one createSegments call at a time.
		savedConnectionsOfUnfinishedSegments = new HashMap<Long, List<IWaySegmentConnection>>();
		segmentIdsCrossedBounds = new HashSet<Long>();
			// Checking isAlive alone would drop tasks queued just before the producer ended, so
			// the loop also waits for the queue to drain.
			while (producerThread.isAlive() || !queue.isEmpty()){
				//try to poll the queue
				
				try {
					// A timed poll lets the loop recheck isAlive at least every 500 ms instead of
					// blocking once the producer has ended.
					Q current = queue.poll(500, TimeUnit.MILLISECONDS);
					if (current != null){
						//process and add to list of segments
						Collection<T> currentSegments = processSegmentationTask(current);
						//run post processing if required
						currentSegments = postProcessSegments(currentSegments, options);
						
						segments.addAll(currentSegments);
					}
				} catch (InterruptedException e) {
					log.warn("exception while polling BlockingQueue");
				}
				
				//do we have enough segments?
				if (segments.size() >= batchSize){
					
					// allProducedSegments carries incomplete segments across batches.
					// processFinishedSegments removes the completed ones from it.
					allProducedSegments.addAll(segments);

					segments.clear();
					
					log.info("Segmentationtask queue contains : " + queue.size());

					long[] batchResult = processFinishedSegments(allProducedSegments, options);

					totalSegmentsFlushed+=batchResult[0];
					totalConnectionsFlushed+=batchResult[1];
					log.info("segments saved=" + totalSegmentsFlushed);

				}
			}//while
			
			// Final flush. No more tasks can arrive, so every remaining segment is handled
			// regardless of the circle.
			if (!segments.isEmpty() || !allProducedSegments.isEmpty()){
				
				allProducedSegments.addAll(segments);
				
				//copy the segments to be persisted and the ones for which we want to build the connections
				segments.clear();
				// Connections are built over all remaining segments, including those already saved
				// as crossing.
				List<T> segmentsToConnect = new ArrayList<T>(allProducedSegments);
				
				List<T> segmentsToRemove = new ArrayList<T>();
				// Segments that crossed an earlier circle were saved then, so they are left out of
				// saving here, but are connected and post processed with the rest.
				for (T seg : allProducedSegments){
					if (segmentIdsCrossedBounds.contains(seg.getId()))
						segmentsToRemove.add(seg);
				}
				for (T seg : segmentsToRemove){
					allProducedSegments.remove(seg);
				}
				
				long[] batchResult = processBatch(allProducedSegments, segmentsToConnect, segmentsToConnect,options);

				
				totalSegmentsFlushed+=batchResult[0];
				totalConnectionsFlushed+=batchResult[1];
			}//segments not empty


		//stop the timer
		timer.stop();
		
		log.info("segmentation created " + totalSegmentsFlushed + " streetsegments in " + (timer.getTime()/1000) + " sec.");
		log.info("invoking close method on registered components");
		// Listeners are notified only after the last batch is persisted.
		doPostSegmentationCallback(options);
		log.info("all processor callbacks invoked");
		log.info("connection tables build and persisted, process finished");
		
		//store the metadata
		IGraphMetadata metadata = null;
		
		// Without a metadata DAO nothing is stored and null is returned.
		if (metaInfDao != null){
			metadata = metaInfDao.newGraphMetadata(options.getGraphName(), new Date(),  options.getBounds(), options.getAccessTypes());
			metadata.setSegmentsCreated(totalSegmentsFlushed);
			metadata.setConnectionsCreated(totalConnectionsFlushed);
			metadata.setSegmentAccessTypes(options.getAccessTypes());
			
			metaInfDao.save(metadata);
		}
		
		
		return metadata;
	}

	/**
	 * Notifies option-supplied processors and enabled post processors that implement
	 * ISegmentationFinishedListener. A processor in both lists is notified twice.
	 */
	protected void doPostSegmentationCallback(IGraphProcessingOptions<T> options) {
		//get all segment processors
		if (options.getSegmentProcessors() != null){
			for (ISegmentProcessor<T> processor : options.getSegmentProcessors()){
				if (processor instanceof ISegmentationFinishedListener){
					((ISegmentationFinishedListener)processor).segmentationFinished();
				}
			}	
		}
		
		
		
		
		List<IWaySegmentProcessor<T>> enabledProcessors = getEnabledProcessors(options);
		if (enabledProcessors != null){
			for (IWaySegmentProcessor<T> processor : enabledProcessors){
				if(processor instanceof ISegmentationFinishedListener)
					((ISegmentationFinishedListener)processor).segmentationFinished();
			}	
		}

	}


	
	
	/**
	 * run the enabled segment post processors on the given segments
	 * 
	 * @param currentSegments
	 * @param options
	 * @return the processed segments, or the given collection if no post processor is activated
	 */
	protected Collection<T> postProcessSegments(Collection<T> currentSegments, IGraphProcessingOptions<T> options) {
		//if there are no post processors, just return the given collection
		//if the property segmentationProcesor is not set the we're not activating any segment post processor
		if (segmentPostProcessors == null || options.getProperty("segmentationProcessor") == null)
			return currentSegments;
		
		
		//obtain enabled processors
		List<IWaySegmentProcessor<T>> enabledPostProcessors = getEnabledProcessors(options);

		//process tuples
		
		List<T> tempSegments = new ArrayList<T>(currentSegments);
		
		for (IWaySegmentProcessor<T> processor : enabledPostProcessors){
			tempSegments = processor.processSegments(tempSegments);
		}
		

		return new ArrayList<T>(tempSegments);
	}

	/**
	 * Returns the post processors whose id appears in the comma-separated "segmentationProcessor"
	 * option, in the order of segmentPostProcessors. The result is empty when the option is
	 * absent. Spaces around commas prevent a match.
	 */
	private List<IWaySegmentProcessor<T>> getEnabledProcessors(
			IGraphProcessingOptions<T> options) {
		List<IWaySegmentProcessor<T>> enabledPostProcessors = new ArrayList<IWaySegmentProcessor<T>>();
		
		if (options.getProperty("segmentationProcessor") != null){
			String[] processorNames = options.getProperty("segmentationProcessor").split(",");
			
			for (IWaySegmentProcessor<T> processor : segmentPostProcessors)	{
				if (postProcessorEnabled(processor,processorNames)){
					enabledPostProcessors.add(processor);
				}	
			}
		}
		return enabledPostProcessors;
	}

	private boolean postProcessorEnabled(IWaySegmentProcessor<T> processor,
			String[] processorNames) {
		
		boolean found = false;
		
		if(processorNames != null){
			
			// Stops at the first exact, case-sensitive match and skips null names.
			for (int i = 0; !found && i < processorNames.length; i++){
				if(processorNames[i] != null && processorNames[i].equals(processor.getId()))
					found = true;
			}
		}
		
		return found;
	}


	/**
	 * Splits the pending segments at a circle around the upper-left corner of the bounds. Segments
	 * fully inside are complete: they are saved, connected and post processed. Segments crossing
	 * the circle are saved once and connected, but stay pending for later batches.
	 */
	protected long[] processFinishedSegments(List<T> allProducedSegments, IGraphProcessingOptions<T> options) {
		
		// Requires a non-empty list. From createSegments it holds at least batchSize segments.
		T last = allProducedSegments.get(allProducedSegments.size() -1);
		
		double minX = options.getBounds().getEnvelopeInternal().getMinX();
		double maxY = options.getBounds().getEnvelopeInternal().getMaxY();
		
		Point startPoint = GeoHelper.createPoint(minX, maxY, 0, options.getBounds().getSRID());
		
		// Distance of the last way, its nearest segment: ways come nearest to the corner first, so
		// no later way reaches into the circle below.
		double distance = startPoint.distance(last.getGeometry());
		for (T segment : allProducedSegments) {
			if (segment.getWayId() == last.getWayId())
				distance = Math.min(distance, startPoint.distance(segment.getGeometry()));
		}
		long[] resultProcessed;
		if(distance < 0){
			resultProcessed = new long[]{0,0};
		}else{
			// Example: with the last way 1000 units from the corner, the radius is 900. So the
			// last way is never contained, and neither is anything else reaching beyond 900.
			distance *= 0.9;
			
			Polygon fetchedBounds = GeoHelper.createCircle(startPoint, distance, 50);
			log.info(fetchedBounds.toText());
			
			List<T> segmentsContained = new ArrayList<T>();
			long nrOfSegmentsNotContained = 0;	
			List<T> segmentsCrossed = new ArrayList<T>();
			for (T segment : allProducedSegments){
				if(fetchedBounds.contains(segment.getGeometry())){
					segmentsContained.add(segment);
				}else
					nrOfSegmentsNotContained++;

				if(fetchedBounds.crosses(segment.getGeometry()))
					segmentsCrossed.add(segment);


			}
			
			log.info("check for finished segments on  " + allProducedSegments.size() + " segments");
			log.info("complete (contained) segments " + segmentsContained.size());
			log.info("incomplete (not contained) segments " + nrOfSegmentsNotContained);
			log.info("dispatching complete segments to connection builder and for persistence");
			
			
			// Only contained segments leave the pending list; crossing ones are checked again next
			// batch.
			allProducedSegments.removeAll(segmentsContained);

			List<T> segmentsToSave = new ArrayList<T>(); //all segments that should be processed for this batch


			// A crossing segment is saved only the first time it crosses. Its id is remembered so
			// later batches skip saving it.
			for(T seg : segmentsCrossed){
				if(!segmentIdsCrossedBounds.contains(seg.getId()))
					segmentsToSave.add(seg);
			    this.segmentIdsCrossedBounds.add(seg.getId());
			}

			// Contained segments that crossed earlier were already saved then.
			for(T seg : segmentsContained){
				if(!segmentIdsCrossedBounds.contains(seg.getId()))
					segmentsToSave.add(seg);

			}


			// Connections are built for contained and crossing segments, while post processing
			// runs only on contained ones.
			List<T> segmentsToConnect = new ArrayList<T>(segmentsContained);
			segmentsToConnect.addAll(segmentsCrossed);
			List<T> segmentsToProcess =  new ArrayList<T>(segmentsContained);

			resultProcessed = processBatch(segmentsToSave, segmentsToConnect, segmentsToProcess, options);


			// Tracking for segments that are now complete is dropped only after processBatch,
			// which still reads it to filter connections already saved.
			for (T seg : segmentsContained){
				if (segmentIdsCrossedBounds.contains(seg.getId())) {
					segmentIdsCrossedBounds.remove(seg.getId());
					 this.savedConnectionsOfUnfinishedSegments.remove(seg.getId());
				}

			}


		}

		return resultProcessed;
	}

	@Transactional(readOnly=false)
	protected long[] processBatch(List<T> contained, IGraphProcessingOptions<T> options) {
		return processBatch(contained,contained,contained, options);
	}
	
	
	/**
	 * Segments are saved before their connections. Connections are filtered against those already
	 * written before they are flushed.
	 */
	@Transactional(readOnly=false)
	protected long[] processBatch(List<T> segmentsToSave, List<T> ssegmentsForConnectionBuilding, List<T> segmentsToProcess, IGraphProcessingOptions<T> options) {
		
		//save the generated segments
		long segmentsSaved = saveSegments(segmentsToSave,options);

		//build connections
		IWayConnectionBuilder<T> conBuilder = getWayConnectionBuilder();


		List<T>segmentsToSaveWithCons = conBuilder.createConnections(ssegmentsForConnectionBuilding, options);

		//filter already saved cons of segs
		segmentsToSaveWithCons = filterAlreadySavedConns(segmentsToSaveWithCons);


		log.info("connection table build");
		//write connections in the db
		log.info("flushing connection table...");
		int connectionsSaved = (int) segmentWriteDao.saveConnectionsOnSegments(segmentsToSaveWithCons, false, options.getGraphName());
		log.info("flushing of " + connectionsSaved + " done");

		postProcessBatch(segmentsToProcess,options);


		//just return created segments and connections
		return new long[]{segmentsSaved,connectionsSaved};
	}

	/**
	 * For segments still crossing the circle, this removes connections recorded in earlier batches
	 * and then records the remaining ones, so each connection is written once. Returns every input
	 * segment in order, with its lists changed in place.
	 */
	protected List<T> filterAlreadySavedConns(List<T> segmentsToSaveWithCons) {
		List<T> filteredSegments = new ArrayList<T>();
		for(T seg : segmentsToSaveWithCons){

			//drop the connections already saved for segments crossing the bounds and remember the new ones
			if (segmentIdsCrossedBounds.contains(seg.getId()))	{

				List<IWaySegmentConnection> unfinishedSegConns = savedConnectionsOfUnfinishedSegments.get(seg.getId());


				if(unfinishedSegConns != null){
					for(IWaySegmentConnection conn : unfinishedSegConns){
						// A recorded connection is removed from the start node list if there,
						// otherwise from the end node list.
						if(!seg.getStartNodeCons().remove(conn)) //only try the end node cons if the start node cons did not contain it
							seg.getEndNodeCons().remove(conn);
					}
				}else {
					// An empty list on first sight ensures the lookup below always finds a list.
					savedConnectionsOfUnfinishedSegments.put(seg.getId(), new ArrayList<>());
				}
				unfinishedSegConns = savedConnectionsOfUnfinishedSegments.get(seg.getId());
				unfinishedSegConns.addAll(seg.getStartNodeCons());
				unfinishedSegConns.addAll(seg.getEndNodeCons());
			}



			if((seg.getStartNodeCons() != null && !seg.getStartNodeCons().isEmpty())
					||  ( seg.getEndNodeCons() != null  && !seg.getEndNodeCons().isEmpty())){

				filteredSegments.add(seg);
			}else{
				filteredSegments.add(seg);
			}

		}
		return filteredSegments;
	}

	protected abstract void postProcessBatch(List<T> segments, IGraphProcessingOptions<T> options);
	
	protected long saveSegments(List<T> segments, IGraphProcessingOptions<T> options){
		StopWatch timer = new StopWatch();
		
		// Processors from the options run on the segments before they are written.
		if (options.getSegmentProcessors() != null && !options.getSegmentProcessors().isEmpty()){
			executeProcessors(segments, options.getSegmentProcessors(),options.getProcessorParams());
		}
		
		
		timer.start();
		
		// The DAO receives a copy, so the caller's list is not handed over.
		segmentWriteDao.saveSegments(new ArrayList<T>(segments), options.getGraphName());
		
		// Counts the segments passed to the DAO, not rows it confirmed.
		long count =  segments.size();
		
		timer.stop();
		
		log.info("insert of " + count +  " segments took " +  timer.getTime() + " ms");
		
		return count;
		
	}

	protected abstract ISegmentationTaskProducer<T,Q> getSegmentationTaskProducer();
	
	protected abstract IWayConnectionBuilder<T> getWayConnectionBuilder();

	/**
	 * Returns null for geometries that are neither LineString nor Polygon, and the segment is then
	 * built without geometry.
	 */
	protected LineString splitGeometry(Geometry wayGeom,int startNodeIndex, int endNodeIndex){
		
		LineString segmentGeom = null;
		//check geometry type, a way could have a polygon as geometry
		if (wayGeom instanceof LineString) {
			segmentGeom = (LineString) GeoHelper.subGeometry(wayGeom,startNodeIndex,endNodeIndex);
		}else if (wayGeom instanceof com.vividsolutions.jts.geom.Polygon){
			//the way is a polygon/ basically just cut the polygon at the vertices
			segmentGeom = (LineString) GeoHelper.subGeometry(wayGeom,startNodeIndex,endNodeIndex);
		}else{
			log.error("way geometry was not a JTS LineString or Polygon! returning segment without geometry!");
		}
		return segmentGeom;
	
	}

		
	/**
	 * @return the queueSize
	 */
	public int getQueueSize() {
		return queueSize;
	}

	/**
	 * @param queueSize the queueSize to set
	 */
	public void setQueueSize(int queueSize) {
		this.queueSize = queueSize;
	}

	/**
	 * @return the segmentPostProcessors
	 */
	public List<IWaySegmentProcessor<T>> getSegmentPostProcessors() {
		return segmentPostProcessors;
	}

	/**
	 * @param segmentPostProcessors the segmentPostProcessors to set
	 */
	public void setSegmentPostProcessors(
			List<IWaySegmentProcessor<T>> segmentPostProcessors) {
		this.segmentPostProcessors = segmentPostProcessors;
	}

	/**
	 * Optional segment processors that can be used to add additional information to the segments
	 * or to filter segments from storage
	 */
	protected List<IWaySegmentProcessor<T>> segmentPostProcessors = new ArrayList<IWaySegmentProcessor<T>>();

	/**
	 * OSM source that the concrete services hand to their task producers.
	 */
	protected ISegmentationConnectionPointDao<Q> taskDao;

	protected IWayConnectionBuilder<T> wayConnectionBuilder;

	public void setTaskDao(ISegmentationConnectionPointDao<Q> taskDao) {
		this.taskDao = taskDao;
	}

	/**
	 * The given task producer of a concrete service, reading from the task dao.
	 */
	protected ISegmentationTaskProducer<T, Q> withTaskDao(GenericSegmentationTaskProducerImpl<T, Q> producer) {
		producer.setDao(taskDao);
		return producer;
	}

	public void setWayConnectionBuilder(IWayConnectionBuilder<T> wayConnectionBuilder) {
		this.wayConnectionBuilder = wayConnectionBuilder;
	}

}
