/*
 * Geometry model exposing its JTS shape as a LineString.
 */
package at.velrelia.gitechsuite.model;

import com.vividsolutions.jts.geom.LineString;

public interface ILineString extends IGeometry {


    public LineString getLineString();

    public void setLineString(LineString lineString);


}
