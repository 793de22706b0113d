package at.velrelia.gitechsuite.datasources;

/**
 * IRWDataSource interface.
 */
public interface IRWDataSource extends IQueryDataSource, IPersistingDataSource {

}
