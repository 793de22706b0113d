package at.velrelia.gitechsuite.datasources.processors;

import at.velrelia.gitechsuite.model.IGeoDataContainer;

import java.util.List;
import java.util.Map;

/**
 * This interfaces marks a {@link IProcessor} as parameterizable.<br>
 * If a Processor expects parameters in addition to the data to process, 
 * the Processor has to implement this interface
 *
 */
public interface IParameterizedProcessor extends IProcessor{
	/**
	 * Processes the data with the given parameters to perform additional operations
	 * @param data	data to process
	 * @param params parameters for the additional operation
	 * @return	a data container containing the processed data
	 */
	IGeoDataContainer process(IGeoDataContainer data, Map<String,Object> params);
	
	/**
	 * This method must be called to define the parameters a
	 * processor expects
	 */
	void defineParameters();
	
	/**
	 * @return a list of all parameters which are expected by the processor
	 */
	List<String> getPossibleParams();
	
	/**
	 * @return a list of all mandatory parameters 
	 */
	List<String> getRequiredParams();
	
	/**
	 * These replace the lists returned by getPossibleParams and getRequiredParams. Data source
	 * post-processing calls the parameterized process only when the query holds parameters for
	 * this processor's id.
	 */
	void setPossibleParams(List<String> possibleParams);
	
	void setRequiredParams(List<String> requiredParams);
}
