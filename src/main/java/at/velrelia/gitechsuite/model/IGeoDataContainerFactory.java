/*
 * Creates geometry containers, empty or around a given collection, and holds the input format
 * registry that the shown implementation gives to each new container.
 */
package at.velrelia.gitechsuite.model;

import at.velrelia.gitechsuite.inputformats.IInputFormatRegistry;

import java.util.Collection;

public interface IGeoDataContainerFactory {

	public IGeoDataContainer newContainer();
	public IGeoDataContainer newContainer(final Collection<IGeometry> geomtries);

	public IInputFormatRegistry getInputFormatRegistry();
	public void setInputFormatRegistry(IInputFormatRegistry inputFormatRegistry);


}
