/*
 * Base for configurable formats that accept a named parameter only if it is declared optional or
 * required, storing accepted values in propertyMap for later lookup.
 */
package at.velrelia.gitechsuite.impl;

import at.velrelia.gitechsuite.IConfigurableComponent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class AbstractGITechSuiteFormat extends
    AbstractGITechSuiteComponent implements IConfigurableComponent{
  protected Set<String> optionalParams = new HashSet<String>();
  protected Set<String> requiredParamNames = new HashSet<String>();
  protected Map<String,Object> propertyMap = new HashMap<String,Object>();
  @Override
  public Object getParameter(String paramName) {
    return propertyMap.get(paramName);
  }

  @Override
  public Set<String> getRequiredParams() {
    return requiredParamNames;
  }

  @Override
  public Set<String> getPossibleParams() {
    // Builds a fresh union on each call, so adding to the returned set does not declare a new
    // parameter.
    Set<String> params = new HashSet<String>();
    params.addAll(optionalParams);
    params.addAll(requiredParamNames);
    return params;
  }

  @Override
  public void setParameter(String paramName, Object value) {
    // Undeclared names are dropped silently, and getParameter then returns null for them, as it
    // does for unset ones.
    if (getPossibleParams().contains(paramName)) {
      propertyMap.put(paramName, value);
    }
  }
}
