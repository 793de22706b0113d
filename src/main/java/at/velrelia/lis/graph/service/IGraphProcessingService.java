package at.velrelia.lis.graph.service;

import at.velrelia.lis.graph.model.IWaySegment;
import at.velrelia.lis.graph.persistence.IGraphWriteDao;
import at.velrelia.lis.graph.service.lock.IGraphLockManager;
import at.velrelia.lis.graph.service.lock.exception.GraphLockedException;

import com.vividsolutions.jts.geom.Polygon;

import java.util.Map;

/**
 * Service that builds up graphs
 * 
 *
 */
public interface IGraphProcessingService<T extends IWaySegment> extends IGraphService<T> {
	
	/**
	 * processes segments and stores them according to the specified parameters
	 *  
	 * @param processingOptions the options describing how the graph should be built
	 * @return number of created segments
	 * @throws GraphLockedException specified graph is locked
	 */
	public abstract long processSegments(IGraphProcessingOptions<T> processingOptions) throws GraphLockedException;

	/**
	 * Convenience method for {@link #processSegments(IGraphProcessingOptions)}
	 * @param graphName the graph´s name
	 * @param bounds the bounds the graph should be built for
	 * @param highwayTagFilters on which highway types should be used to filter the returned set of segments
	 * @param segmentProcessors the parameters of the processors used for conditioning the segments
	 * @return number of created segments
	 * @throws GraphLockedException  specified graph is locked
	 */
	public long processSegments(String graphName, Polygon bounds,
			String[] highwayTagFilters,
			Map<String, Map<String, Object>> segmentProcessors) throws GraphLockedException;

	/**
	 * @return the size the graph should be build up in
	 */
	public int getBatchSize();

	/**
	 * @return the write dao for new segments
	 */
	public IGraphWriteDao<T> getSegmentWriteDao();

	/**
	 * sets the write dao for new segments
	 * @param segmentWriteDao
	 */
	public void setSegmentWriteDao(IGraphWriteDao<T> segmentWriteDao);

	/**
	 * @param batchSize the size the graph should be build up in
	 */
	public void setBatchSize(int batchSize);

	/**
	 * sets the {@link IGraphLockManager}
	 * @param lockManager the {@link IGraphLockManager}
	 */
	public void setLockManager(IGraphLockManager lockManager);

	/**
	 * @return the registered {@link IGraphLockManager}
	 */
	public IGraphLockManager getLockManager();
}
