package at.velrelia.gitechsuite.datasources;

import at.velrelia.gitechsuite.datasources.processors.IProcessor;
import at.velrelia.gitechsuite.model.IGeoDataContainer;

import java.util.List;

/**
 * IProcessingPersistingDataSource interface.
 */
public interface IProcessingPersistingDataSource extends IPersistingDataSource {

	/**
	 * Persist data edited with processors.
	 * First process with prefilter-processors, then save and process with 
	 * post-processors.
	 * 
	 * @param preProcs
	 * @param data
	 * @param postProcs
	 */
	public void saveGeoDataContainerWithProcessors(List<IProcessor> preProcs, IGeoDataContainer data, List<IProcessor> postProcs);
	
}
