/*
 * Binds the parameter-list base to a geometry type T, adding no state or behaviour of its own.
 */
package at.velrelia.gitechsuite.datasources.processors.impl;

import at.velrelia.gitechsuite.datasources.processors.ITypeParameterizedProcessor;
import at.velrelia.gitechsuite.model.IGeometry;

public abstract class AbstractTypedParameterizedProcessor<T extends IGeometry> extends
    AbstractParameterizedProcessor implements ITypeParameterizedProcessor<T> {

}
