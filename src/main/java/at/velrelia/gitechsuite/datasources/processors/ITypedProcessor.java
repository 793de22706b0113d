package at.velrelia.gitechsuite.datasources.processors;

import at.velrelia.gitechsuite.model.IGeometry;

/**
 * This interface should be implemented in combination with the {@link IProcessor} to provide
 * a typified processor
 * 
 * @param <T> defines the type which is supported by this processor
 */
public interface ITypedProcessor<T extends IGeometry> extends IProcessor{
	
	/**
	 * Works on a single geometry of type T and returns the same type, rather than a whole
	 * container.
	 */
	T process(T data);
}
