/*
 * Base class for processors that declare which parameter keys they accept and which they require,
 * kept as two lists that subclasses fill and callers read back through the getters.
 */
package at.velrelia.gitechsuite.datasources.processors.impl;

import at.velrelia.gitechsuite.datasources.processors.IParameterizedProcessor;
import at.velrelia.gitechsuite.impl.AbstractGITechSuiteComponent;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractParameterizedProcessor extends AbstractGITechSuiteComponent implements
    IParameterizedProcessor {
  public static final String PARAM_BOUNDS = "bounds";
  public static final String PARAM_EXCLUDED_TYPES = "excludedTypes";
  /**
   * List of possible parameters (e.g. "from","to","distance")
   */
  protected List<String> possibleParams = new ArrayList<String>();
  /**
   * List of required parameters (e.g. "from","to")
   */
  protected List<String> requiredParams = new ArrayList<String>();

  @Override
  public List<String> getPossibleParams() {
    return possibleParams;
  }

  @Override
  public List<String> getRequiredParams() {
    return requiredParams;
  }

  @Override
  public void setPossibleParams(List<String> possibleParams) {
    this.possibleParams = possibleParams;
  }

  @Override
  public void setRequiredParams(List<String> requiredParams) {
    this.requiredParams = requiredParams;
  }

  /**
   * Adds the key to both lists, so each required key is also a possible one; the lists are
   * ArrayLists, so adding the same key twice lists it twice.
   */
  public void addRequiredParameter(String parameterKey) {
    possibleParams.add(parameterKey);
    requiredParams.add(parameterKey);
  }
}
