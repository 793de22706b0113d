/*
 * Binds ObjectDefinition to Way; each constructor only forwards its arguments to the superclass.
 */
package at.velrelia.geo.filtering;

public class WayDefinition extends ObjectDefinition<Way> {

	public WayDefinition() {
		super(null, null, null, null);
	}

	/**
	 * Reuses the key as the display name and leaves the description null.
	 */
	public WayDefinition(String key, String value) {
		super(key, value, key, null);
	}

	public WayDefinition(String key, String value, String name, String description) {
		super(key, value, name, description);
	}

	public WayDefinition(String key, String value, String name, String description, boolean isIdentifier) {
		super(key, value, name, description, isIdentifier);
	}

}
