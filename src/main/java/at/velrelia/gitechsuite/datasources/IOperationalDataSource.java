/*
 * Query data source that also lists the parameter names it accepts and requires.
 */
package at.velrelia.gitechsuite.datasources;

import java.util.List;

/**
 * IOperationalDataSource interface.
 */
public interface IOperationalDataSource extends IQueryDataSource {

	List<String> getPossibleParams();

	List<String> getRequiredParams();

}
