package at.velrelia.lis.graph.segmentation.impl;

import at.velrelia.lis.graph.cache.IWriteableNodeCache;
import at.velrelia.lis.graph.cache.impl.RWNodeTagCacheImpl;
import at.velrelia.lis.graph.model.IGraphMetadata;
import at.velrelia.lis.graph.model.ITaggedWaySegment;
import at.velrelia.lis.graph.persistence.exception.GraphAlreadyExistException;
import at.velrelia.lis.graph.segmentation.ISegmentationTaskProducer;
import at.velrelia.lis.graph.segmentation.dao.ISegmentationNodeTagLoadDao;
import at.velrelia.lis.graph.segmentation.model.IWayNodeAndNodeTagCacheAwareSegmentationTask;
import at.velrelia.lis.graph.service.IGraphProcessingOptions;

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

/**
 * Generic (abstract) implementation of a segmentation service which is aware of node tags.<br>  
 * Process: 
 * <ol>
 * <li>a task producer fills a BlockingQueue with segmentation tasks</li>
 * <li>tasks are collected and prepared in batches: node ids of their ways and the tags of these nodes are loaded into a node cache</li>
 * <li>{@link #processSegmentationTask} produces the segments of each task, which are then post processed by {@link #postProcessSegments}</li>
 * <li>{@link #batchSize} sets the number of segments after which finished segments are saved</li>
 * </ol>
 */
public abstract class GenericNodeTagAwareSegmentationServiceImpl<T extends ITaggedWaySegment,Q extends IWayNodeAndNodeTagCacheAwareSegmentationTask> extends GenericSegmentationServiceImpl<T, Q>{

	private static Logger log = Logger.getLogger(GenericNodeTagAwareSegmentationServiceImpl.class);

	private ISegmentationNodeTagLoadDao nodeLoadDao;
	
	/**
	 * Set the size of way - node queries. Tasks are collected until this number is
	 * reached, then {@link #prepairSegmentationTasks(List, IWriteableNodeCache)} loads
	 * the node ids of all their ways and the tags of these nodes within one query
	 * and adds them to the cache.
	 */
	protected int wayNodeQueryBatch = 50;	
	
	@Override
	@PostConstruct
	public void setup() {
		super.setup();
	}

	
	
	/**
	 * The workflow:
	 * <ol>
	 * <li>starts a producer (thread) for creation of segmentation tasks that are put to a shared queue of {@link #queueSize} capacity,</li>
	 * <li>consumes from the queue and prepares the tasks in batches of {@link #wayNodeQueryBatch},</li>
	 * <li>creates and post processes the {@link Collection} of segments for each task,</li>
	 * <li>persists finished segments whenever {@link #batchSize} is reached and the remaining ones at the end, 
	 * leaving out segments whose ids are in {@link #segmentIdsCrossedBounds}.</li>
	 * </ol>
	 */
	@Override
	public IGraphMetadata createSegments(IGraphProcessingOptions<T> options)
			throws GraphAlreadyExistException {
		log.info("segmentation job started at " + new Date());
		StopWatch timer = new StopWatch();
		timer.start();
		
		// create BlockingQueue for ISegmentationTasks
		BlockingQueue<Q> queue = new ArrayBlockingQueue<Q>(queueSize);
		// setup the new Graph Area in IGraphStoreDao
		try {
			// The graph is created before the producer starts, so a failure aborts the run before
			// any task is queued; the exception is logged and rethrown.
			segmentWriteDao.createGraph(options.getGraphName(), options.isOverrideGraphIfExtists());
		} catch (GraphAlreadyExistException e1) {
			log.error("graph could not be created");
			throw e1;
		}
		ISegmentationTaskProducer<T, Q> producer = getSegmentationTaskProducer();
		
		// start the taskProducerThread
		Thread producerThread = producer.produceSegments(queue, options);

		// all segments handed over for saving
		List<T> allProducedSegments = new ArrayList<T>();
		// the list of produced segments
		List<T> segments = new ArrayList<T>();
		
		int totalSegmentsFlushed = 0;
		int totalConnectionsFlushed = 0;
		
		// These inherited collections are reset at the start of every run so that state from an
		// earlier run is not carried over.
		savedConnectionsOfUnfinishedSegments = new HashMap<>();
		
		segmentIdsCrossedBounds = new HashSet<>();
		
		// A new cache per run; tags from every batch are added to it and it is not cleared during
		// the run.
		IWriteableNodeCache nodeCache = new RWNodeTagCacheImpl();
		
		List<Q> waitingTasks = new ArrayList<Q>();
		/*
		 * consume the queue while the producer is alive and meanwhile keep a batch of ways waiting, so that their nodes can be loaded in 
		 * batches from db.
		 */
		while (producerThread.isAlive() || !queue.isEmpty()) {
			
			// try to poll the next task
			try {
	            // The timed poll returns null after 500 ms, so the loop re-checks whether the
	            // producer is still alive instead of blocking forever once it has finished.
	            Q current = queue.poll(500, TimeUnit.MILLISECONDS);
	            if (current != null) {
	            	waitingTasks.add(current);
	            }
	        } catch (InterruptedException e) {
	            log.warn("exception while polling BlockingQueue");
	        }
			
			// Tasks wait until a full batch is collected so their nodes load in one query; a
			// smaller remainder is handled after the loop.
			if (waitingTasks.size()>=wayNodeQueryBatch){
				// load the node data needed for the waiting tasks into the cache
				for (Q currentTask : prepairSegmentationTasks(waitingTasks, nodeCache)){
					// extract the segments of said task
					Collection<T> currentSegments = processSegmentationTask(currentTask);
					// clean the segments of the way
					currentSegments = postProcessSegments(currentSegments, options);
					// add the segments of task to currently processed segment list
					segments.addAll(currentSegments);
				}
				// remove all processed tasks from TaskList
				waitingTasks.clear();
			}

			// check if batch is already full
			if (segments.size() >= batchSize) {
				// The whole accumulated list is passed on, not just this batch, and it is not
				// cleared here.
				allProducedSegments.addAll(segments);
				segments.clear();
				log.info("Segmentationtask queue contains : "+queue.size());
				// Index 0 holds the number of saved segments and index 1 the number of saved
				// connections.
				long[] batchResult = processFinishedSegments(allProducedSegments, options);
				
				// add to total sum flushed objects
				totalSegmentsFlushed += batchResult[0];
				totalConnectionsFlushed += batchResult[1];
				
				log.info("segments saved=" + totalSegmentsFlushed);			
			}
		}
		
		// check for unfinished tasks
		if (!waitingTasks.isEmpty()){
			// load the node data needed for the waiting tasks into the cache
			for (Q currentTask : prepairSegmentationTasks(waitingTasks, nodeCache)){
				// extract the segments of said task
				Collection<T> currentSegments = processSegmentationTask(currentTask);
				// clean the segments of the way
				currentSegments = postProcessSegments(currentSegments, options);
				// add the segments of task to currently processed segment list
				segments.addAll(currentSegments);
			}
			// remove all processed tasks from TaskList
			waitingTasks.clear();
		}
		
		if (!segments.isEmpty() || !allProducedSegments.isEmpty()){
			allProducedSegments.addAll(segments);
			segments.clear();
			// segments whose ids crossed the bounds are not saved
			List<T> segmentsToRemove = new ArrayList<T>();
			// The crossed-bounds filter is applied only before this final save.
			for (T seg : allProducedSegments){
				if (segmentIdsCrossedBounds.contains(seg.getId())){
					segmentsToRemove.add(seg);
				}
			}

			// Removal happens after the scan to avoid a ConcurrentModificationException while
			// iterating allProducedSegments.
			for (T seg : segmentsToRemove){
				allProducedSegments.remove(seg);
			}
			
			// save the remaining segments;
			long[] batchResult = processBatch(allProducedSegments, options);
			totalSegmentsFlushed += batchResult[0];
			totalConnectionsFlushed += batchResult[1];
		}
		timer.stop();
		// Integer division gives whole seconds, e.g. 2500 ms is logged as 2 sec.
		log.info("segmentation created "+totalSegmentsFlushed+" streetsegments in "+(timer.getTime()/1000)+" sec.");
		log.info("invoking close method on registered components");

		// This runs only after all segments have been handed over for saving.
		doPostSegmentationCallback(options);
		
		log.info("connection tables build and persisted, process finished");

		IGraphMetadata metadata;
		// record the processing information
		if (metaInfDao != null){
			metadata = metaInfDao.newGraphMetadata(options.getGraphName(), new Date(), options.getBounds(), options.getAccessTypes());
			metadata.setSegmentsCreated(totalSegmentsFlushed);
			metadata.setConnectionsCreated(totalConnectionsFlushed);
			metadata.setSegmentAccessTypes(options.getAccessTypes());
			metaInfDao.save(metadata);
		} else {
			metadata = null;
		}
		return metadata;
	}
	

	/**
	 * Returns list of tasks (sorted as on input) but with set nodeIds and nodeTag loaded for required node ids.
	 * 
	 * @param waitingTasks tasks to prepare
	 * @param nodeCache cache filled with the node tags and set on every task
	 */
	protected List<Q> prepairSegmentationTasks(List<Q> waitingTasks, IWriteableNodeCache nodeCache) {
		// build set of all way ids
		Set<Long> wayIds = new HashSet<Long>();
		for (Q task : waitingTasks){
			wayIds.add(task.getWayId());
		}
		// The set removes duplicate way ids, so ways shared by several tasks are queried once.
		Map<Long, List<Long>> nodeIdsForWays = nodeLoadDao.getNodesForWays(wayIds);
		// collect all node ids for all objects
		Set<Long> nodeIds = new HashSet<Long>();
		for (Q task : waitingTasks){
			// Every way id must appear in the returned map; a missing entry sets null and makes
			// addAll fail.
			task.setNodeIds(nodeIdsForWays.get(task.getWayId()));
			// Nodes shared by several ways, such as junctions, are collected once.
			nodeIds.addAll(task.getNodeIds());
		}
		// fill cache with loaded nodes and their tags
		Map<Long, Map<String, String>> nodeTags = nodeLoadDao.getNodeTagsForNodeIds(nodeIds);
		for (Long key : nodeTags.keySet()){
			nodeCache.putNodesTags(key, nodeTags.get(key));
		}
		
		// Every task gets the same cache instance.
		for (Q task : waitingTasks){
			task.setCache(nodeCache);
		}
		// The input list is mutated in place and returned; the caller clears it after processing.
		return waitingTasks;
	}

	
	
	public int getWayNodeQueryBatch() {
		return wayNodeQueryBatch;
	}
	public void setWayNodeQueryBatch(int wayNodeQueryBatch) {
		this.wayNodeQueryBatch = wayNodeQueryBatch;
	}
	public ISegmentationNodeTagLoadDao getNodeLoadDao() {
		return nodeLoadDao;
	}
	public void setNodeLoadDao(ISegmentationNodeTagLoadDao nodeLoadDao) {
		this.nodeLoadDao = nodeLoadDao;
	}
	
	
}
