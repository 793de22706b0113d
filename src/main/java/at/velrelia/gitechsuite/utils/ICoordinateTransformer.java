/*
 * Declares a contract for converting coordinates between EPSG reference systems, either as raw x,
 * y and optional z values or as whole geometry objects.
 */
package at.velrelia.gitechsuite.utils;

import at.velrelia.gitechsuite.model.IGeometry;

import com.vividsolutions.jts.geom.Geometry;

public interface ICoordinateTransformer {


	double[] transform3dPoint(double inX, double inY, double  inZ, int originEPSG, int destinationEPSG);

	double[] transformPoint(double inX, double inY, int originEPSG, int destinationEPSG);

	/**
	 * Unlike the point methods, both geometry overloads take only a destination EPSG code and no
	 * origin code.
	 */
	IGeometry transform(IGeometry geom, int destinEPSG);

	Geometry transform(Geometry geom, int destinEPSG);


}
