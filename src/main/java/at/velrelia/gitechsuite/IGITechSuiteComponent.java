package at.velrelia.gitechsuite;

import org.springframework.beans.factory.BeanNameAware;
import org.springframework.context.MessageSourceAware;

/**
 * IGITechSuiteComponent interface.
 */
public interface IGITechSuiteComponent extends BeanNameAware, MessageSourceAware {

	/**
	 * Get id of component.
	 * 
	 * @return
	 */
	String getId();

	/**
	 * Set id of component. ID is unique for beans in spring context.
	 * 
	 * @param id
	 */
	void setId(String id);

	/**
	 * Get human readable name of the component.
	 * 
	 * @return
	 */
	String getReadableName();

	/**
	 * Get description of component.
	 * 
	 * @return
	 */
	String getDescription();

	/**
	 * Indicates if component is accessable through web-frontend.
	 * 
	 * @return
	 */
	boolean isExternalAccessable();

	/**
	 * Can be set to externally accessible
	 * 
	 * @param externAcc
	 */
	void setExternalAccessable(boolean externAcc);

}
