package at.velrelia.gitechsuite.datasources;

import at.velrelia.gitechsuite.model.IGeoDataContainer;
import at.velrelia.gitechsuite.model.IGeometry;
import at.velrelia.gitechsuite.model.IType;

/**
 * IPersistingDataSource interface.
 */
public interface IPersistingDataSource {

	/**
	 * Save a whole geoDataContainer.
	 * 
	 * @param data
	 */
	public void saveGeoDataContainer(IGeoDataContainer data);

	/**
	 * Save a single geometry.
	 * 
	 * @param data
	 */
	public void saveGeometry(IGeometry data);

	/**
	 * Delete a whole geoDataContainer.
	 * 
	 * @param data
	 */
	public void deleteGeoDataContainer(IGeoDataContainer data);

	/**
	 * Delete a single geometry.
	 * 
	 * @param data
	 */
	public void deleteGeometry(IGeometry data);

	/**
	 * Being declared here, this is part of every IRWDataSource and IRWCQLDataSource as well.
	 */
	public void registerNewType(IType type);

}
