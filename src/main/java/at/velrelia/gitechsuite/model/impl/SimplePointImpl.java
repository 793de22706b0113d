/*
 * Point model that stores its shape in the inherited geometry field. The generic geometry
 * accessors go through the Point ones, so both views always see the same object.
 */
package at.velrelia.gitechsuite.model.impl;

import at.velrelia.gitechsuite.model.IPoint;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.Point;

public class SimplePointImpl extends SimpleGeometryImpl implements IPoint {

	private static final long serialVersionUID = 459868201029443052L;
	
	
    @Override
    public Geometry getGeometry() {
            return getPoint();
    }
 
    @Override
    public void setGeometry(Geometry geometry) {
            // A geometry that is not a Point fails here with a ClassCastException; null is stored
            // as it is.
            setPoint((Point) geometry);	
    }

    @Override
    public Point getPoint() {
            return (Point) geometry;
    }
	
    @Override
    public void setPoint( Point point ) {
            this.geometry = point;
    }

}
