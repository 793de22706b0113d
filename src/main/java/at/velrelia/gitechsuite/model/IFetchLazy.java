/*
 * Single-method contract that IGeometry extends, so every geometry model offers fetchLazyElements.
 */
package at.velrelia.gitechsuite.model;

public interface IFetchLazy {

	public abstract void fetchLazyElements();

}
