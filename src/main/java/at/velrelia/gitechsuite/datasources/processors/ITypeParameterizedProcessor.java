package at.velrelia.gitechsuite.datasources.processors;

import at.velrelia.gitechsuite.model.IGeometry;

/**
 * This interface should be implemented to provide
 * a typified parameterized processor
 * 
 * @param <T> defines the type which is supported by this processor
 */
public interface ITypeParameterizedProcessor<T extends IGeometry> extends IParameterizedProcessor{

}
