/*
 * Operational data source that also lists the index attributes it requires.
 */
package at.velrelia.gitechsuite.datasources;

import java.util.List;

/**
 * ISolrOpDataSource interface.
 */
public interface ISolrOpDataSource extends IOperationalDataSource {

	public List<String> getRequiredIndexAttributs();

}
