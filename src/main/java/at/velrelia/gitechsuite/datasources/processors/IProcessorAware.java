/*
 * Lets a component expose and replace the list of processors it uses.
 */
package at.velrelia.gitechsuite.datasources.processors;

import java.util.List;

public interface IProcessorAware {

	List<IProcessor> getProcessors();

	void setProcessors(List<IProcessor> processors);

}
