/*
 * Stand-in for GeoTools' org.geotools.geometry.jts.JTS (GeoTools is not served): reprojects JTS
 * geometries with a transform from CRS.findMathTransform and measures distances on the WGS84
 * ellipsoid with proj4j's geodesic.
 */
package org.geotools.geometry.jts;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;

import org.geotools.referencing.CRS;
import org.locationtech.proj4j.geodesic.Geodesic;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.operation.MathTransform;
import org.opengis.referencing.operation.TransformException;

public final class JTS {

	private JTS() {
	}

	/**
	 * @return a transformed copy of the geometry, its SRID set to the target's EPSG number
	 */
	public static Geometry transform(Geometry geometry, MathTransform transform) throws TransformException {
		Geometry result = (Geometry) geometry.clone();
		Coordinate[] coordinates = result.getCoordinates();
		double[] xy = new double[coordinates.length * 2];
		for (int i = 0; i < coordinates.length; i++) {
			xy[2 * i] = coordinates[i].x;
			xy[2 * i + 1] = coordinates[i].y;
		}
		transform.transform(xy, 0, xy, 0, coordinates.length);
		for (int i = 0; i < coordinates.length; i++) {
			coordinates[i].x = xy[2 * i];
			coordinates[i].y = xy[2 * i + 1];
		}
		result.geometryChanged();
		if (transform instanceof CRS.Proj4Transform) {
			result.setSRID(((CRS.Proj4Transform) transform).getTargetSRID());
		}
		return result;
	}

	/**
	 * Geodesic distance in metres on the WGS84 ellipsoid between two positions given in crs.
	 */
	public static double orthodromicDistance(Coordinate p1, Coordinate p2, CoordinateReferenceSystem crs) throws TransformException {
		double[] lonLat = {p1.x, p1.y, p2.x, p2.y};
		try {
			CRS.findMathTransform(crs, CRS.decode("EPSG:4326", true)).transform(lonLat, 0, lonLat, 0, 2);
		} catch (FactoryException e) {
			throw new TransformException(e.getMessage(), e);
		}
		return Geodesic.WGS84.Inverse(lonLat[1], lonLat[0], lonLat[3], lonLat[2]).s12;
	}

}
