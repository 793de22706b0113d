package at.velrelia.gitechsuite.sorting;

/**
 * This enum describes the order for a requested list of elements 
 */
public enum GeodataSortingOrder {
	/**
	 * Which key and direction a requested list of elements is sorted by.
	 */
	DIST,
	LAT,
	LNG,
	NAMEASC,
	NAMEDESC
}
