/*
 * Base component holding an id, a MessageSource for readable texts, and an external-access flag
 * that defaults to true; the readable name and description are message lookups keyed by the id.
 */
package at.velrelia.gitechsuite.impl;

import at.velrelia.gitechsuite.IGITechSuiteComponent;

import org.springframework.context.MessageSource;

public abstract class AbstractGITechSuiteComponent implements IGITechSuiteComponent{
  protected String id;
  protected MessageSource messageSource;
  protected boolean externalAccessable = true;

  public void setBeanName(String name) {
    this.id = name;
  }

  @Override
  public String getId() {
    return id;
  }

  @Override
  public void setId(String id) {
    this.id = id;
  }

  @Override
  public String getReadableName() {
    // Looks up "<id>.name" with no arguments and a null locale, falling back to the id itself;
    // messageSource must be set first or this throws NullPointerException.
    return messageSource.getMessage(getId() + ".name", null, id, null);
  }

  @Override
  public String getDescription() {
    return messageSource.getMessage(getId() + ".description", null,
        "keine Beschreibung", null);
  }

  public void setMessageSource(MessageSource messageSource) {
    this.messageSource = messageSource;

  }

  @Override
  public void setExternalAccessable(boolean externalAccessable) {
    this.externalAccessable = externalAccessable;
  }

  @Override
  public boolean isExternalAccessable() {
    return this.externalAccessable;
  }
}
