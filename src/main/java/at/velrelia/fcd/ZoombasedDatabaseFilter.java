/*
 * Interface for producing a database filter string for a zoom level.
 */
package at.velrelia.fcd;

public interface ZoombasedDatabaseFilter {

	String getFilterforZoom(int level);
}
