package at.velrelia.gitechsuite.datasources.processors;

import at.velrelia.gitechsuite.IGITechSuiteComponent;
import at.velrelia.gitechsuite.model.IGeoDataContainer;

/**
 * Processor component of the GI Tech Suite.<br>
 * This is an generic interface to process {@link IGeoDataContainer}s.
 */
public interface IProcessor extends IGITechSuiteComponent {
	/**
	 * Processes the data
	 * @param data	the data to process
	 * @return	this method returns the processed data
	 */
	IGeoDataContainer process(IGeoDataContainer data);
}
