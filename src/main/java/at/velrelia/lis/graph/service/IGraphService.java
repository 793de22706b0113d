package at.velrelia.lis.graph.service;

import at.velrelia.lis.graph.model.IGraphMetadata;
import at.velrelia.lis.graph.model.IGraphModelFactory;
import at.velrelia.lis.graph.model.IWaySegment;
import at.velrelia.lis.graph.model.SegmentAccessType;
import at.velrelia.lis.graph.persistence.IGraphMetadataDao;
import at.velrelia.lis.graph.persistence.IGraphReadDao;
import at.velrelia.lis.graph.processor.ISegmentProcessor;

import com.vividsolutions.jts.geom.Polygon;

import java.util.List;

/**
 * Read access to named graphs with segments of type T. The fetchGraph overloads each add one
 * option: tags, then nodes, then access-type filtering, then processors applied to the result.
 */
public interface IGraphService<T extends IWaySegment> {
	
	/**
	 * returns a list of {@link IWaySegment} in the given boundingBox
	 * @param bbox the bounding box as {@link Polygon}
	 * @param name the graphs name
	 * @param fetchTags whether segments´ tags should be fetched, too (if supported)
	 * @return a list of {@link IWaySegment} in the given boundingBox
	 */
	public abstract List<T> fetchGraph(Polygon bbox, String name,
			boolean fetchTags);

	/**
	 * returns a list of {@link IWaySegment} in the given boundingBox
	 * @param bbox the bounding box as {@link Polygon}
	 * @param name the graphs name
	 * @param fetchTags whether segments´ tags should be fetched, too (if supported)
	 * @param fetchNodes whether segments´ nodes should be fetched, too (if supported)
	 * @return a list of {@link IWaySegment} in the given boundingBox
	 */
	public abstract List<T> fetchGraph(Polygon bbox, String name,
			boolean fetchTags, boolean fetchNodes);

	/**
	 * returns a list of {@link IWaySegment} in the given boundingBox
	 * @param bbox the bounding box as {@link Polygon}
	 * @param name the graphs name
	 * @param fetchTags whether segments´ tags should be fetched, too (if supported)
	 * @param fetchNodes whether segments´ nodes should be fetched, too (if supported)
	 * @param accessTypes the {@link SegmentAccessType}s the segments should be filtered on
	 * @return a list of {@link IWaySegment} in the given boundingBox
	 */
	public abstract List<T> fetchGraph(Polygon bbox, String name,
			boolean fetchTags, boolean fetchNodes,
			List<SegmentAccessType> accessTypes);

	/**
	 * returns a list of {@link IWaySegment} in the given boundingBox, manipulated by the given processors
	 * @param bbox the bounding box as {@link Polygon}
	 * @param name the graphs name
	 * @param fetchTags whether segments´ tags should be fetched, too (if supported)
	 * @param fetchNodes whether segments´ nodes should be fetched, too (if supported)
	 * @param accessTypes the {@link SegmentAccessType}s the segments should be filtered on
	 * @param segmentProcessors a {@link List} of {@link ISegmentProcessor}s
	 * @return a list of {@link IWaySegment} in the given boundingBox
	 */
	public abstract List<T> fetchGraph(Polygon bbox, String name,
			boolean fetchTags, boolean fetchNodes,
			List<SegmentAccessType> accessTypes,
			List<ISegmentProcessor<T>> segmentProcessors);

	/**
	 * returns the {@link IWaySegment} with the given <code>segmentId</code>
	 * @param segmentId the segment´s ID
	 * @param graphName the graphs name
	 * @param fetchTags whether or not the segment´s tags should be fetched with it
	 * @param fetchNodes whether or not the segment´s nodes should be fetched with it
	 * @return the {@link IWaySegment} with the given <code>segmentId</code>
	 */
	public abstract T fetchSegementById(Long segmentId, String graphName,
			boolean fetchTags, boolean fetchNodes);

	/**
	 * returns the graph´s metadata
	 * @param graphName the graph´s name
	 * @return the graph´s metadata
	 */
	public abstract IGraphMetadata getGraphMetadata(String graphName);

	/**
	 * @return all graph´s metadata descriptions
	 */
	public abstract List<IGraphMetadata> getGraphMetadatas();

	/**
	 * retruns nearest segment to the given coordinate
	 * @param name graph´s name
	 * @param latitude the coordinate´s latitude
	 * @param longitude the coordinate´s longitude
	 * @param srid the coordinate´s SRID
	 * @return the nearest {@link IWaySegment} to the given coordinate
	 */
	public abstract T getNeareastSegment(String name, double latitude,
			double longitude, int srid);

	/**
	 * looks up the given processors
	 * @param segmentProcessorsWithTags
	 * @return a list of the requesteed processors
	 */
	public abstract List<ISegmentProcessor<T>> lookupProcessors(
			String[] segmentProcessorsWithTags);

	/**
	 * retruns nearest segment to the given coordinate
	 * @param name graph´s name
	 * @param latitude the coordinate´s latitude
	 * @param longitude the coordinate´s longitude
	 * @param srid the coordinate´s SRID
	 * @param desiredDistance to limit the search
	 * @param runtimeExceptionIfNotFound
	 * @return the nearest {@link IWaySegment} to the given coordinate
	 * @throws 	<strong>RuntimeException of type <code>SegmentNotFoundException</code></strong>
	 * 			if no segment was found within <code>desiredDistance</code>
	 */
	public abstract T getNeareastSegment(String name, double latitude,
			double longitude, int srid, double desiredDistance,
			boolean runtimeExceptionIfNotFound);

	/**
	 * Sets the DAO to fetch model meta data from
	 * 
	 * @param metaInfDao
	 *            the dao to fetch model meta data from
	 */
	public abstract void setMetaInfDao(IGraphMetadataDao metaInfDao);

	/**
	 * Sets the DAO that segment queries read from; fetch methods depend on it being set.
	 */
	public abstract void setSegmentDao(
			IGraphReadDao<T> segmentDao);

	/**
	 * Sets the factory that creates model objects of type T; getModelFactory returns it.
	 */
	public abstract void setModelFactory(
			IGraphModelFactory<T> modelFactory);
	
	/**
	 * @return whether there exists a graph with the given name
	 */
	public abstract boolean checkGraphExists(String graphName);

	/**
	 * List form of fetchSegementById for many ids at once. This signature fixes neither the result
	 * order nor what happens to ids with no segment.
	 */
	public List<T> fetchSegementsById(List<Long> segments, String graphName, boolean withTags, boolean withNodes);

	/**
	 * The factory last given to setModelFactory.
	 */
	IGraphModelFactory<T> getModelFactory();

}
