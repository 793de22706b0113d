package at.velrelia.gitechsuite.model;

import java.util.Map;

/**
 * Key/value properties attached to a model object. The method docs make keys case insensitive, so
 * an implementation must treat "Name" and "name" as one entry on set, get and setProperties.
 */
public interface IAttributedObject {

    /**
     * set a property to the given value
     *
     * @param name name of the property (case insensitive)
     * @param value all value of the property
     *
     */
    public void setProperty(String name, String value);

    /**
     * get property for the given key (case insensitive)
     * @param key
     *
     * @return all all value for the given property
     */
    public String getProperty(String key);


    /**
     * set all properties - overrides any previously set property (case insensitive key)
     *
     * @param properties a map containing any given property name (case insensitive) with it's associated value
     */
    public void setProperties(Map<String, String> properties);

    /**
     * get all properties
     *
     * @return a map [String : String] of all saved properties
     */
    public Map<String, String> getProperties();

    /**
     * clone object
     * @return a clone
     * @throws CloneNotSupportedException if {@link IAttributedObject} does not declare cloneability
     */
    Object clone() throws CloneNotSupportedException;


    /**
     * performs a clone by calling {@link IAttributedObject#clone()} in default case.
     * However, if {@link IAttributedObject} is a lazy object it will perform a deep copy
     * to allow further processing.
     */
    Object forceClone() throws CloneNotSupportedException;
}
