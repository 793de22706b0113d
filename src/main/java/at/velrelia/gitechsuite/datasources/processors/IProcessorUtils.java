package at.velrelia.gitechsuite.datasources.processors;

import at.velrelia.gitechsuite.model.IGeoDataContainer;

import java.util.List;
import java.util.Map;

/**
 * This interface describes several utility methods related to the
 * execution of {@link IProcessor}s. 
 */
public interface IProcessorUtils {

	/**
	 * This method processes the data of a given {@link IGeoDataContainer} with a list of {@link IProcessor}s
	 * @param container	the container to process 
	 * @param processors the list of processors to process the container
	 * @return the container with the data processed by all given processors
	 */
	IGeoDataContainer executeProcessors(IGeoDataContainer container, List<IProcessor> processors);
	
	/**
	 * This method processes the data of a given {@link IGeoDataContainer} with a list of {@link IProcessor}s 
	 * which are configured with additional parameters
	 * @param container	the container to process 
	 * @param processors the list of processors to process the container
	 * @param processorParams parameters for the given processors
	 * @return the container with the data processed by all given processors
	 */
	IGeoDataContainer executeProcessors(IGeoDataContainer container, List<IProcessor> processors,
			Map<String, Map<String, Object>> processorParams);

}
