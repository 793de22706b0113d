/*
 * Marker type for point objects; LayerDefinition tells them apart from ways.
 */
package at.velrelia.geo.filtering;

public interface Node extends GeoObject {

}
