/*
 * Serializable type made of a type identifier and a name, both of which can be set.
 */
package at.velrelia.gitechsuite.model;

import java.io.Serializable;

public interface IType extends Serializable{

	public String getName();

	public String getTypeIdentifier();

	public void setName(String name);

	public void setTypeIdentifier(String typeIdentifier);
}
