/*
 * Marks a GeoObject as a way; adds no members of its own.
 */
package at.velrelia.geo.filtering;

public interface Way extends GeoObject {

}
