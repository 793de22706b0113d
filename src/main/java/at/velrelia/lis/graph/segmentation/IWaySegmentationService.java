package at.velrelia.lis.graph.segmentation;

import at.velrelia.lis.graph.model.IGraphMetadata;
import at.velrelia.lis.graph.model.IWaySegment;
import at.velrelia.lis.graph.persistence.exception.GraphAlreadyExistException;
import at.velrelia.lis.graph.service.IGraphProcessingOptions;

/**
 * Builds a graph of segments and their connections from the OSM ways within the options' bounds.
 */
public interface IWaySegmentationService<T extends IWaySegment> {

	/**
	 * @return the metadata of the new graph
	 * @throws GraphAlreadyExistException the graph exists and the options do not override it
	 */
	public IGraphMetadata createSegments(IGraphProcessingOptions<T> options) throws GraphAlreadyExistException;

}
