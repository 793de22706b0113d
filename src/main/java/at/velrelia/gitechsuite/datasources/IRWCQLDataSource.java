package at.velrelia.gitechsuite.datasources;

/**
 * IRWCQLDataSource interface.
 *         
 */
public interface IRWCQLDataSource extends ICQLQueryDataSource, IPersistingDataSource {

}
