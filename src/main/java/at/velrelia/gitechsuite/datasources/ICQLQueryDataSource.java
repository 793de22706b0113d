/*
 * Query data source that adds a query overload taking an ICQLQuery and returning a geodata
 * container.
 */
package at.velrelia.gitechsuite.datasources;

import at.velrelia.gitechsuite.datasources.query.ICQLQuery;
import at.velrelia.gitechsuite.model.IGeoDataContainer;

/**
 * ICQLQueryDataSource interface.
 */
public interface ICQLQueryDataSource extends IQueryDataSource {
	public IGeoDataContainer query(ICQLQuery query);
}
