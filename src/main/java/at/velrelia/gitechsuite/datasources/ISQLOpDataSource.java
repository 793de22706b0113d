/*
 * Operational data source that keeps an SQL template string through a getter and setter.
 */
package at.velrelia.gitechsuite.datasources;

/**
 * ISQLOpDataSource interface.
 */
public interface ISQLOpDataSource extends IOperationalDataSource {

	public void setTemplate(String template);

	public String getTemplate();

}
