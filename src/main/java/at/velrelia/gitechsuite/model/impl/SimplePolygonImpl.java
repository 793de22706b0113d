/*
 * Polygon model that stores its shape in the inherited geometry field. The generic geometry
 * accessors go through the Polygon ones, so both views share one object.
 */
package at.velrelia.gitechsuite.model.impl;

import at.velrelia.gitechsuite.model.IPolygon;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.Polygon;

public class SimplePolygonImpl extends SimpleGeometryImpl implements IPolygon {

	private static final long serialVersionUID = 459868201029443052L;
	
	
        @Override
	public Geometry getGeometry() {
		return getPolygon();
	}
 
	@Override
	public void setGeometry(Geometry geometry) {
		// A geometry that is not a Polygon fails here with a ClassCastException; null is stored as
		// it is.
		setPolygon((Polygon) geometry);	
	}

	@Override
	public Polygon getPolygon() {
		return (Polygon) geometry;
	}
	
	@Override
	public void setPolygon( Polygon polygon ) {
		this.geometry = polygon;
	}



}
