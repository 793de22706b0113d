/*
 * Gives the shared read and processing path for stored street graphs. readGraph pulls pages from
 * the read dao, runs the processors on each page, strips unwanted data and passes the page to a
 * PageHandler. fetchGraph collects all pages into one list, while other handlers can stream them
 * instead. processSegments loads an area with its connections and geometries, runs the processors
 * with their parameters under the graph's lock, and writes the results back in batches of
 * batchSize. The daos, the factory and the lock manager arrive through setters and must be set
 * before these methods are used.
 */
package at.velrelia.lis.graph.service.impl;

import at.velrelia.gitechsuite.datasources.processors.impl.StaticProcessorParameterHelper;
import at.velrelia.gitechsuite.utils.EPSGCodes;
import at.velrelia.gitechsuite.utils.GeoHelper;
import at.velrelia.lis.graph.model.IGraphMetadata;
import at.velrelia.lis.graph.model.IGraphModelFactory;
import at.velrelia.lis.graph.model.IWaySegment;
import at.velrelia.lis.graph.model.IWaySegmentContainer;
import at.velrelia.lis.graph.model.SegmentAccessType;
import at.velrelia.lis.graph.persistence.IGraphMetadataDao;
import at.velrelia.lis.graph.persistence.IGraphReadDao;
import at.velrelia.lis.graph.persistence.IGraphWriteDao;
import at.velrelia.lis.graph.processor.IParameterizedSegmentProcessor;
import at.velrelia.lis.graph.processor.ISegmentProcessor;
import at.velrelia.lis.graph.service.IGraphProcessingOptions;
import at.velrelia.lis.graph.service.IGraphProcessingService;
import at.velrelia.lis.graph.service.lock.IGraphLock;
import at.velrelia.lis.graph.service.lock.IGraphLockManager;
import at.velrelia.lis.graph.service.lock.exception.GraphLockedException;

import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

/**
 * Base of the graph processing and segmentation services: holds the daos, the model factory and
 * the batch size, reads graphs and runs segment processors. In the fetch methods, as the
 * controllers call them, fetchTags brings the segments' connections and fetchNodes their
 * geometries.
 */
public abstract class GenericGraphProcessingService<T extends IWaySegment> implements IGraphProcessingService<T> {

	/**
	 * Where processors are looked up by bean name.
	 */
	@Autowired
	protected ApplicationContext ctx;

	/**
	 * Source of pages, of single segments, of nearest segments and of the existence check.
	 */
	protected IGraphReadDao<T> segmentDao;

	/**
	 * Target of the three batch updates in processSegments.
	 */
	protected IGraphWriteDao<T> segmentWriteDao;

	protected IGraphMetadataDao metaInfDao;

	protected IGraphModelFactory<T> modelFactory;

	/**
	 * Number of segments saved at once.
	 */
	protected int batchSize = 1000;

	/**
	 * Supplies the per-graph lock that processSegments holds while it reads and writes.
	 */
	protected IGraphLockManager lockManager;

	@PostConstruct
	public void setup() {
	}

	/**
	 * Runs each processor over all segments, in place. A parameterized processor gets the
	 * parameters stored under its id, if there are any.
	 */
	@SuppressWarnings("unchecked")
	protected void executeProcessors(List<T> segments, List<ISegmentProcessor<T>> processors, Map<String, Map<String, Object>> processorParams) {
		// Processors run one after another over the whole list, so each sees the changes of the
		// ones before it. With two processors and three segments the order is P1 on s1, s2, s3,
		// then P2 on s1, s2, s3.
		for (ISegmentProcessor<T> processor : processors) {
			// No parameter map, or no entry for this processor's id, gives null and so the plain
			// process call.
			Map<String, Object> params = processorParams != null ? processorParams.get(processor.getId()) : null;
			for (T segment : segments) {
				// Parameters alone are not enough: a processor that is not parameterized gets the
				// plain call even when parameters exist for it.
				if (params != null && processor instanceof IParameterizedSegmentProcessor) {
					((IParameterizedSegmentProcessor<T>) processor).process(segment, params);
				} else {
					processor.process(segment);
				}
			}
		}
	}

	/**
	 * Reads the segments of the graph in the bbox page by page, runs the processors (without
	 * parameters) over each page and hands it on.
	 */
	protected void readGraph(Polygon bbox, String name, boolean fetchTags, boolean fetchNodes, List<SegmentAccessType> accessTypes,
			List<ISegmentProcessor<T>> segmentProcessors, PageHandler<T> handler) {
		// Null asks the dao for the first page; each later call passes the previous page so the
		// dao can continue after it.
		IWaySegmentContainer<T> page = null;
		// The do-while fetches and hands on at least one page, even when the bbox holds no
		// segments.
		do {
			page = segmentDao.fetchStreetSegments(page, bbox, name, false, true, accessTypes, false);
			if (segmentProcessors != null) {
				// Processors run before strip, so they still see the connections and geometries
				// the dao loaded, even if those are dropped afterwards.
				executeProcessors(page.getSegments(), segmentProcessors, null);
			}
			handler.handle(strip(page.getSegments(), fetchTags, fetchNodes));
		} while (page.hasNext());
	}

	/**
	 * Takes one page of segments.
	 */
	protected interface PageHandler<T> {
		void handle(List<T> segments);
	}

	/**
	 * Drops the connections and geometries not asked for.
	 */
	protected List<T> strip(List<T> segments, boolean withConnections, boolean withGeometries) {
		// Clears the fields on the segment objects themselves and returns the same list, not a
		// copy.
		for (T segment : segments) {
			if (!withConnections) {
				segment.setStartNodeCons(null);
				segment.setEndNodeCons(null);
			}
			if (!withGeometries) {
				segment.setGeometry(null);
			}
		}
		return segments;
	}

	@Override
	public List<T> fetchGraph(Polygon bbox, String name, boolean fetchTags) {
		return fetchGraph(bbox, name, fetchTags, false);
	}

	@Override
	public List<T> fetchGraph(Polygon bbox, String name, boolean fetchTags, boolean fetchNodes) {
		return fetchGraph(bbox, name, fetchTags, fetchNodes, null);
	}

	@Override
	public List<T> fetchGraph(Polygon bbox, String name, boolean fetchTags, boolean fetchNodes, List<SegmentAccessType> accessTypes) {
		return fetchGraph(bbox, name, fetchTags, fetchNodes, accessTypes, null);
	}

	@Override
	public List<T> fetchGraph(Polygon bbox, String name, boolean fetchTags, boolean fetchNodes, List<SegmentAccessType> accessTypes,
			List<ISegmentProcessor<T>> segmentProcessors) {
		// Final so the anonymous handler can append each page to it; the whole graph in the bbox
		// ends up in memory.
		final List<T> segments = new ArrayList<T>();
		readGraph(bbox, name, fetchTags, fetchNodes, accessTypes, segmentProcessors, new PageHandler<T>() {
			@Override
			public void handle(List<T> page) {
				segments.addAll(page);
			}
		});
		return segments;
	}

	@Override
	public T fetchSegementById(Long segmentId, String graphName, boolean fetchTags, boolean fetchNodes) {
		List<T> segments = fetchSegementsById(Arrays.asList(segmentId), graphName, fetchTags, fetchNodes);
		// Null when the id matched no segment.
		return segments.isEmpty() ? null : segments.get(0);
	}

	/**
	 * The segments found, in the order of their ids.
	 */
	@Override
	public List<T> fetchSegementsById(List<Long> segments, String graphName, boolean withTags, boolean withNodes) {
		// Connections are always kept here. withTags only goes to the dao, and geometries are
		// dropped unless withNodes is set.
		return strip(segmentDao.getSegmentsById(graphName, segments, withTags, false), true, withNodes);
	}

	@Override
	public IGraphMetadata getGraphMetadata(String graphName) {
		return metaInfDao.getLastSegmentation(graphName);
	}

	@Override
	public List<IGraphMetadata> getGraphMetadatas() {
		return metaInfDao.getAllGeneratedGraphs();
	}

	@Override
	public boolean checkGraphExists(String graphName) {
		return segmentDao.checkIfGraphExists(graphName);
	}

	@Override
	public T getNeareastSegment(String name, double latitude, double longitude, int srid) {
		// The dao gets a WGS84 point whatever srid the caller used.
		return segmentDao.findNearestSegment(name, toWgs84(latitude, longitude, srid));
	}

	@Override
	public T getNeareastSegment(String name, double latitude, double longitude, int srid, double desiredDistance,
			boolean runtimeExceptionIfNotFound) {
		T segment = segmentDao.findNearestSegment(name, toWgs84(latitude, longitude, srid), desiredDistance, true);
		// Without the flag, a miss just returns null.
		if (segment == null && runtimeExceptionIfNotFound) {
			throw new RuntimeException("no segment of graph " + name + " within " + desiredDistance + " m");
		}
		return segment;
	}

	private static Point toWgs84(double latitude, double longitude, int srid) {
		// x is the longitude and y the latitude, so the arguments are swapped against this
		// method's own parameter order.
		Point point = GeoHelper.createPoint2D(longitude, latitude, srid);
		// A point already in WGS84 is returned untransformed.
		return srid == EPSGCodes.WGS84 ? point : (Point) GeoHelper.transform(point, EPSGCodes.WGS84);
	}

	/**
	 * The processors named by Spring bean, each entry a comma separated list of names that may
	 * carry "[...]" parameters; names of no processor bean are skipped.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List<ISegmentProcessor<T>> lookupProcessors(String[] segmentProcessorsWithTags) {
		List<ISegmentProcessor<T>> processors = new ArrayList<ISegmentProcessor<T>>();
		if (segmentProcessorsWithTags != null) {
			for (String entry : segmentProcessorsWithTags) {
				for (String processor : entry.split(",")) {
					// Entries are split on commas first, so "a,b" gives two lookups; the helper
					// turns each part into the bean name that is looked up.
					String name = StaticProcessorParameterHelper.getProcessorName(processor);
					// Both checks keep getBean from failing: an unknown name or a bean of another
					// type is skipped silently. A name given twice adds the processor twice.
					if (ctx.containsBean(name) && ctx.isTypeMatch(name, ISegmentProcessor.class)) {
						processors.add(ctx.getBean(name, ISegmentProcessor.class));
					}
				}
			}
		}
		return processors;
	}

	/**
	 * Runs the processors over the stored segments in the bounds under the graph's lock and writes
	 * speeds, times, attributes and connections back.
	 */
	@Override
	public long processSegments(IGraphProcessingOptions<T> processingOptions) throws GraphLockedException {
		String name = processingOptions.getGraphName();
		// The lock is taken before the try, so if acquiring fails with GraphLockedException there
		// is nothing to release. Once it is held, finally frees it even when reading, a processor
		// or a write fails.
		IGraphLock lock = lockManager.aquireLock(name);
		try {
			// Tags and nodes are both fetched so the connections and geometries survive strip and
			// can be written back.
			List<T> segments = fetchGraph(processingOptions.getBounds(), name, true, true);
			executeProcessors(segments, processingOptions.getSegmentProcessors(), processingOptions.getProcessorParams());
			// Writes the list in slices: with 2500 segments and batchSize 1000 the slices are
			// 0-999, 1000-1999 and 2000-2499. Each slice gets all three updates before the next
			// slice starts.
			for (int i = 0; i < segments.size(); i += batchSize) {
				List<T> batch = segments.subList(i, Math.min(segments.size(), i + batchSize));
				segmentWriteDao.updateSegmentSpeedAndTime(batch, name);
				segmentWriteDao.updateSegmentAttribtues(batch, name);
				segmentWriteDao.saveConnectionsOnSegments(batch, true, name);
			}
			// The count of segments read and written back, not of segments a processor changed.
			return segments.size();
		}
		finally {
			lockManager.releaseLock(lock);
		}
	}

	@Override
	public long processSegments(String graphName, Polygon bounds, String[] highwayTagFilters,
			Map<String, Map<String, Object>> segmentProcessors) throws GraphLockedException {
		IGraphProcessingOptions<T> options = new GraphProcessingOptionsImpl<T>();
		options.setGraphName(graphName);
		options.setBounds(bounds);
		if (highwayTagFilters != null) {
			// Copied into an ArrayList because Arrays.asList has a fixed size, and
			// addHighwayTagFilter appends to this list.
			options.setHighwayTagFilters(new ArrayList<String>(Arrays.asList(highwayTagFilters)));
		}
		// The map keys name the processors. The same map is kept as the parameters, which
		// executeProcessors looks up by each processor's id.
		options.setSegmentProcessors(lookupProcessors(segmentProcessors.keySet().toArray(new String[0])));
		options.setProcessorParams(segmentProcessors);
		return processSegments(options);
	}

	@Override
	public int getBatchSize() {
		return batchSize;
	}

	@Override
	public void setBatchSize(int batchSize) {
		// Used as the slice length by processSegments.
		this.batchSize = batchSize;
	}

	@Override
	public IGraphWriteDao<T> getSegmentWriteDao() {
		return segmentWriteDao;
	}

	@Override
	public void setSegmentWriteDao(IGraphWriteDao<T> segmentWriteDao) {
		this.segmentWriteDao = segmentWriteDao;
	}

	@Override
	public void setLockManager(IGraphLockManager lockManager) {
		this.lockManager = lockManager;
	}

	@Override
	public IGraphLockManager getLockManager() {
		return lockManager;
	}

	@Override
	public void setMetaInfDao(IGraphMetadataDao metaInfDao) {
		this.metaInfDao = metaInfDao;
	}

	@Override
	public void setSegmentDao(IGraphReadDao<T> segmentDao) {
		this.segmentDao = segmentDao;
	}

	@Override
	public void setModelFactory(IGraphModelFactory<T> modelFactory) {
		this.modelFactory = modelFactory;
	}

	@Override
	public IGraphModelFactory<T> getModelFactory() {
		return modelFactory;
	}

}
