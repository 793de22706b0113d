/*
 * Plain holder for a type identifier set at construction and a name that stays null until setName
 * is called. Both values can be replaced later through the setters.
 */
package at.velrelia.gitechsuite.model.impl;

import at.velrelia.gitechsuite.model.IType;

public class SimpleTypeImpl implements IType {

	private String name;
	private String typeIdentifier;

	public SimpleTypeImpl(String typeIdentifier) {
		this.typeIdentifier = typeIdentifier;
	}

        @Override
	public String getName() {
		return name;
	}

        @Override
	public String getTypeIdentifier() {
		return typeIdentifier;
	}

        @Override
	public void setName(String name) {
		this.name = name;
	}

        @Override
	public void setTypeIdentifier(String typeIdentifier) {
		this.typeIdentifier = typeIdentifier;

	}

}
