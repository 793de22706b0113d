/*
 * Line string model that stores its shape in the inherited geometry field. The generic geometry
 * accessors go through the LineString ones, so both views always see the same object.
 */
package at.velrelia.gitechsuite.model.impl;

import at.velrelia.gitechsuite.model.ILineString;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LineString;

public class SimpleLineStringImpl extends SimpleGeometryImpl implements ILineString {

	private static final long serialVersionUID = 459868201029443052L;
	
	
        @Override
	public Geometry getGeometry() {
		return getLineString();
	}
 
	@Override
	public void setGeometry(Geometry geometry) {
		// A geometry that is not a LineString fails here with a ClassCastException; null is stored
		// as it is.
		setLineString((LineString) geometry);	
	}

	@Override
	public LineString getLineString() {
		return (LineString) geometry;
	}
	
	@Override
	public void setLineString( LineString linestring ) {
		this.geometry = linestring;
	}






}
