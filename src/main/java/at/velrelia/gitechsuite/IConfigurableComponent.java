package at.velrelia.gitechsuite;

import java.util.Set;

/**
 * IConfigurableComponent interface.
 */
public interface IConfigurableComponent extends IGITechSuiteComponent {

	/**
	 * Get all possible params.
	 * 
	 * @return
	 */
	Set<String> getPossibleParams();

	/**
	 * Get all required params.
	 * 
	 * @return
	 */
	Set<String> getRequiredParams();

	/**
	 * Set parameter by key-value. Must be a possible param.
	 * 
	 * @param key
	 *            Parameter key.
	 * @param value
	 *            Parameter value.
	 */
	void setParameter(String key, Object value);

	/**
	 * Get value of a parameter by key.
	 * 
	 * @param key
	 *            Parameter key.
	 * @return Value of parameter.
	 */
	Object getParameter(String key);
}
