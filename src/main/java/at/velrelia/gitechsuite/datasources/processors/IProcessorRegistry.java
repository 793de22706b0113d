package at.velrelia.gitechsuite.datasources.processors;

import java.util.Collection;

/**
 * This interfaces describes the registry for {@link IProcessor}s
 * A registry is able to return registered {@link IProcessor}s
 */
public interface IProcessorRegistry {
	/**
	 * This methods returns a processor which is identified by the given name 
	 * @param name	identification of the desired processor
	 * @return	the processor registered under the given name
	 */
	IProcessor getProcessor(String name);
	/**
	 * This methods returns all currently registered processors in this registry
	 * @return	a collection of all registered {@link IProcessor}s
	 */
	Collection<IProcessor> getAllProcessors();
}
