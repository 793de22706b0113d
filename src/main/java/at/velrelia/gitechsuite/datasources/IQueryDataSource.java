package at.velrelia.gitechsuite.datasources;

import at.velrelia.gitechsuite.datasources.query.IQuery;
import at.velrelia.gitechsuite.model.IGeoDataContainer;
import at.velrelia.gitechsuite.model.IGeometry;
import at.velrelia.gitechsuite.model.IType;

/**
 * IQueryDataSource interface.
 */
public interface IQueryDataSource extends IDataSource {

	/**
	 * Query source.
	 * 
	 * @param query
	 * @return
	 */
	IGeoDataContainer query(IQuery query);

	/**
	 * Query for a specific geometry by id. (Query functionality for all geography
	 * types, no query object).
	 * 
	 * @param type
	 * @param id
	 * @return
	 */
	IGeometry queryByTypeAndId(IType type, String id);

	/**
	 * Evaluate if query can be applied to the source.
	 * 
	 * @param query
	 * @return
	 */
	boolean evaluate(IQuery query);

	/**
	 * Get metainfo object.
	 * 
	 * @return
	 */
	public IDataSourceMetaInfo getMetaInfo();

	/**
	 * Set metainfo object.
	 * 
	 * @param metaInfo
	 */
	public void setMetaInfo(IDataSourceMetaInfo metaInfo);

	/**
	 * Checks a single type, whereas evaluate judges a whole query against this source.
	 */
	public boolean servesType(IType type);

}
