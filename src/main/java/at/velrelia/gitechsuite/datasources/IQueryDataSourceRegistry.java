package at.velrelia.gitechsuite.datasources;

import at.velrelia.gitechsuite.datasources.query.IQuery;
import at.velrelia.gitechsuite.model.IGeoDataContainer;
import at.velrelia.gitechsuite.model.IType;

import java.util.List;

/**
 * IQueryDataSourceRegistry interface.
 */
public interface IQueryDataSourceRegistry {

	/**
	 * Query all currently available data sources.
	 * 
	 * @param query
	 * @return
	 */
	IGeoDataContainer queryAllSources(IQuery query);

	/**
	 * Get a specific data source by name.
	 * 
	 * @param name
	 * @return
	 */
	IQueryDataSource getDataSourceByName(String name);

	/**
	 * Get a list of all registered dataSources.
	 * 
	 * @return
	 */
	List<IQueryDataSource> getAllRegisteredDataSources();

	/**
	 * Get a list of all registered types delivered by all known data sources.
	 * 
	 * @return
	 */
	List<IType> getAllRegisteredGeoDataTypes();
}
