package at.velrelia.gitechsuite.datasources;

import at.velrelia.gitechsuite.IGITechSuiteComponent;

/**
 * IDataSource interface.
 */
public interface IDataSource extends IGITechSuiteComponent {

}
