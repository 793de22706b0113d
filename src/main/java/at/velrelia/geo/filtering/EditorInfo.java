package at.velrelia.geo.filtering;

/**
 * The kind of input expected for a value, e.g. for providing the correct on-screen keyboard.
 */
public enum EditorInfo {
	/**
	 * TEXT is the starting default input type of AbstractObjectFilter.
	 */
	TEXT,
	NUMBER
}
