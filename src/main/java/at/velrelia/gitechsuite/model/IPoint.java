/*
 * Geometry model exposing its JTS shape as a Point.
 */
package at.velrelia.gitechsuite.model;

import com.vividsolutions.jts.geom.Point;

public interface IPoint extends IGeometry {


    public Point getPoint();

    public void setPoint(Point point);


}
