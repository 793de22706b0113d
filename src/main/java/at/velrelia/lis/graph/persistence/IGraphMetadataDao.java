package at.velrelia.lis.graph.persistence;

import at.velrelia.lis.graph.model.IGraphMetadata;
import at.velrelia.lis.graph.model.IGraphMetadataFactory;

import java.util.List;

/**
 * Metadata access for generated graphs; through IGraphMetadataFactory it also acts as a factory
 * for metadata instances.
 */
public interface IGraphMetadataDao extends IGraphMetadataFactory {

	/**
	 * return all generated graphs.
	 */
	public List<IGraphMetadata> getAllGeneratedGraphs();

	/**
	 * returns the most recent generated graph metadata for one specific network
	 * type.
	 * 
	 * @param networkType
	 */
	IGraphMetadata getLastSegmentation(String networkType);

	/**
	 * 
	 * persists a segmentation information element
	 * 
	 * @param m
	 */
	void save(IGraphMetadata m);
}
