/*
 * Geometry model exposing its JTS shape as a Polygon.
 */
package at.velrelia.gitechsuite.model;

import com.vividsolutions.jts.geom.Polygon;

public interface IPolygon extends IGeometry {

    public Polygon getPolygon();

    public void setPolygon(Polygon polygon);

}
