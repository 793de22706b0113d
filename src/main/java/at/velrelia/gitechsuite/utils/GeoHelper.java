package at.velrelia.gitechsuite.utils;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;
import com.vividsolutions.jts.linearref.LengthIndexedLine;
import com.vividsolutions.jts.operation.buffer.BufferParameters;
import com.vividsolutions.jts.operation.distance.DistanceOp;

import java.util.ArrayList;
import java.util.List;

import org.geotools.geometry.jts.JTS;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.operation.MathTransform;
import org.opengis.referencing.operation.TransformException;

/**
 * Static helpers around JTS geometries. Methods that require SRID 4326 read x as longitude and y
 * as latitude in degrees, and their meter results use a sphere of radius 6371229 m.
 */
public class GeoHelper {

	private static final double CIRCUMFERENCE_OF_THE_EARTH = 40075016.69;

	/**
	 * The factory keeps SRID 0, so every builder below sets the SRID on the geometry it returns.
	 */
	private static GeometryFactory gm = new GeometryFactory();

	private static WKTReader wktreader = new WKTReader(gm);

	private static double wgs84_a = 6378137.000;
	private static double wgs84_b = 6356752.314;
	/**
	 * Evaluates to 6367444.657 m.
	 */
	private static double WGS84_A_B_MEAN = (wgs84_a + wgs84_b) / 2.0;
	
	


	public static Point createPoint(double x, double y, double z, int SRID) {
		Coordinate c = new Coordinate(x, y, z);
		return createPoint(c, SRID);
	}

	/**
	 * Creating JTS Point Object with SRID , Coord System identifier
	 * 
	 * 
	 * @param c
	 *            coordinate
	 * @param SRID
	 *            SRID, e.g. 3857/4326
	 * @return the point
	 */
	public static Point createPoint(Coordinate c, int SRID) {
		Point p = gm.createPoint(c);
		p.setSRID(SRID);
		return p;
	}

	/**
	 * z stays NaN, which distance3D treats as a 2D point.
	 */
	public static Point createPoint2D(double x, double y, int SRID) {
		Coordinate c = new Coordinate(x, y);
		return createPoint(c, SRID);
	}

	
	/**
	 * Drops z and keeps the SRID.
	 */
	public static Point to2DPoint(Point p){
	
		return createPoint2D(p.getX(), p.getY(), p.getSRID());
	}
	

	/**
	 * calculates distance between two 3D Points
	 * 
	 * @param start
	 *            start point
	 * @param end
	 *            end point
	 * @return the valcue in the coordinate units
	 */
	public static double distance3D(Point start, Point end) {

		// The result is in coordinate units, so it is only meaningful for points in the same
		// projected system.
		double zstart = start.getCoordinate().z;
		double zend = end.getCoordinate().z;

		// If it is only 2D then make all z 0
		if (Double.isNaN(zstart) || Double.isNaN(zend)) {
			// Both values are zeroed, not just the NaN one, so a 3D point paired with a 2D point
			// gives the plain 2D distance.
			zstart = 0;
			zend = 0;
		}
		return Math.sqrt(Math.pow(start.getX() - end.getX(), 2)
				+ Math.pow(start.getY() - end.getY(), 2)
				+ Math.pow((zstart - zend), 2));
	}

	/**
	 * Distance by the spherical law of cosines.
	 * 
	 * @param start
	 *            Point object with SRID 4326
	 * @param end
	 *            Point object with SRID 4326
	 * @return the result in meters
	 */
	public static double distanceSphericalCosine(Point start, Point end) {
		// Both points must carry exactly 4326; two points sharing another SRID are still rejected.
		if (start.getSRID() != EPSGCodes.WGS84 || start.getSRID() != end.getSRID()) {
			throw new IllegalArgumentException(
					"GeoHelper.distanceSphericalHaversine() only SRID 4326 (WGS84) is supported or Points have different SRIDs");
		}
		int R = 6371229;
		double lat1 = Math.toRadians(start.getY());
		double lat2 = Math.toRadians(end.getY());
		double lon1 = Math.toRadians(start.getX());
		double lon2 = Math.toRadians(end.getX());
		// Cosine of the central angle between the points; the distance is R times its arccosine.
		double x = Math.sin(lat2) * Math.sin(lat1) + Math.cos(lat2)
				* Math.cos(lat1) * Math.cos(lon1 - lon2);

		// these additional lines are used to remove floating point errors that
		// would make Math.acos to return NaN if math.acos(a)
		// a is bigger than one
		if (x > 1f) {
			x = 1f;
		}
		// and this is for values like -1.0000001
		if (x < -1f) {
			x = -1f;
		}
		// Example: two points one degree apart on the equator give 6371229 × π / 180 ≈ 111199 m.
		double d = R * Math.acos(x);
		if (Double.isNaN(d)) {
			throw new RuntimeException(
					"GeoHelper.distanceSphericalCosine() result is not a number");
		}
		return d;
	}

	/**
	 * Great-circle distance in meters by the haversine formula, with the same SRID rule and radius
	 * as the cosine variant; it stays accurate for very short distances.
	 */
	public static double distanceSphericalHaversine(Point start, Point end) {
		if (start.getSRID() != EPSGCodes.WGS84 || start.getSRID() != end.getSRID()) {
			throw new IllegalArgumentException(
					"GeoHelper.distanceSphericalHaversine() only SRID 4326 (WGS84) is supported or Points have different SRIDs");
		}
		int R = 6371229;
		double lat1 = start.getY();
		double lat2 = end.getY();
		double lon1 = start.getX();
		double lon2 = end.getX();
		double dLat = Math.toRadians((lat2 - lat1));
		double dLon = Math.toRadians((lon2 - lon1));
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
				* Math.sin(dLon / 2) * Math.sin(dLon / 2);
		// a lies within [0, 1] up to rounding, and atan2 accepts values slightly outside that
		// range.
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		double d = R * c;
		if (Double.isNaN(d)) {
			throw new RuntimeException(
					"GeoHelper.distanceSphericalHaversine() result is not a number");
		}
		return d;
	}

	/**
	 * Calculate distance by just assuming simple planar coordinates, which is
	 * not correct for arbitrary distances
	 * 
	 * @param start
	 *            must be supported by SRID 4326 ( WGS84 )
	 * @param end
	 *            also SRID 4326
	 * @return the result in meters
	 */
	public static double distanceSphericalSimple(Point start, Point end) {
		if (start.getSRID() != EPSGCodes.WGS84 || start.getSRID() != end.getSRID()) {
			throw new IllegalArgumentException(
					"GeoHelper.distanceSphericalSimple() only SRID 4326 (WGS84) is supported or Points have different SRIDs");
		}

		return distanceSphericalSimple(start.getCoordinate(), end.getCoordinate());

	}

	/**
	 * Measures between the closest points of g1 and g2 as if they were lon/lat degrees; SRIDs are
	 * not checked.
	 */
	public static double distanceMeters(Geometry g1, Geometry g2) {
		DistanceOp distanceOp = new DistanceOp(g1, g2);
		// Index 0 lies on g1, index 1 on g2.
		Coordinate[] coords = distanceOp.nearestPoints();
		return distanceSphericalSimple(coords[0], coords[1]);
	}

	/**
	 * Euclidean distance in units of SRID 31258. If either transform fails, transform returns null
	 * and start.distance throws a NullPointerException.
	 */
	public static double distanceTransformedByJTS(Point p1, Point p2) {
		int targetSRID = EPSGCodes.BMN_M31_NEU;
		Point start = (Point) transform(p1, targetSRID);
		Point end = (Point) transform(p2, targetSRID);

		return Math.abs(start.distance(end));

	}

	/**
	 * Reprojects from the source's own SRID, which must decode as an EPSG code. Returns null if
	 * the CRS lookup or the transform fails; the error is only printed.
	 */
	public static Geometry transform(Geometry source, int targetSRID) {
		Geometry target = null;
		try {
			MathTransform transform = getMathTransForm(source.getSRID(), targetSRID);
			target = JTS.transform(source, transform);

		} catch (FactoryException e) {
			System.err.println("could not create transformation, returning untransformed data! source was: "
					+ source.getSRID() + " target was: " + targetSRID + " " + e);
		} catch (TransformException e) {
			System.err.println("error during transformation" + e);
		}
		return target;
	}

	/**
	 * Calculates the length of a point on a line in percent
	 * 
	 * @param p
	 * @param lineString
	 * @return the percent on lentgh of the line
	 */
	public static double distancePercentOnLineString(Point p, LineString lineString) {
		// TODO Using a different EPSG for distance calculation than using the
		// input SRID
		int targetSRID = EPSGCodes.BMN_M31_NEU;
		// Line and point go to the same SRID so the projected length and the total length share
		// one unit.
		LineString target = (LineString) transform(lineString, targetSRID);
		Point targetPoint = (Point) transform(p, targetSRID);

		LengthIndexedLine lil = new LengthIndexedLine(target);
		double lengthtopoint = lil.project(targetPoint.getCoordinate());

		// A ratio from 0 to 1, not 0 to 100. project clamps to the line ends, so a point beyond
		// the end gives 1.0. A zero-length line gives NaN.
		double percent = lengthtopoint / target.getLength();
		return percent;
	}

	/**
	 * Calculates the length along the line from its start to the point
	 * projected onto it
	 * 
	 * @param p
	 * @param lineString
	 * @return the length along the line up to the point
	 */
	public static double distanceOnLineString(Point p, LineString lineString) {
		// TODO Using a different EPSG for distance calculation than using the
		// input SRID
		int targetSRID = EPSGCodes.BMN_M31_NEU;
		LineString target = (LineString) transform(lineString, targetSRID);
		Point targetPoint = (Point) transform(p, targetSRID);

		LengthIndexedLine lil = new LengthIndexedLine(target);
		// Points off the line are projected onto it, and points beyond either end clamp to 0 or
		// the full length, in units of SRID 31258.
		double lengthtopoint = lil.project(targetPoint.getCoordinate());

		return lengthtopoint;
	}

	/**
	 * Calculate distance by just assuming simple planar coordinates, which is
	 * not correct for arbitrary distances
	 * 
	 * @param start
	 *            must be supported by SRID 4326 ( WGS84 )
	 * @param end
	 *            also SRID 4326
	 * @return the result in meters
	 */
	public static double distanceSphericalSimple(Coordinate start, Coordinate end) {
		double lat1 = start.y;
		double lat2 = end.y;
		double lon1 = start.x;
		double lon2 = end.x;
		// just use the mittlerer Erdradius of WGS84 ellipsoid
		double meanRad = 6371229;
		// East-west meters per degree shrink with cos(lat1); the start latitude is used for the
		// whole span.
		double radLat = (Math.cos(Math.toRadians(lat1)) * meanRad);
		// meter per degree, just for x or simple distance. should be replace
		// with some other calculation...
		double dx = lon2 - lon1;
		double dy = lat2 - lat1;

		double factorX = (Math.PI * radLat) / 180.0;
		// Example: factorY ≈ 111199 m per degree; at lat1 = 60, factorX is half of that, ≈ 55599
		// m.
		double factorY = (Math.PI * meanRad) / 180.0;
		double dxmet = factorX * dx;
		double dymet = factorY * dy;
		double d = Math.sqrt((dxmet * dxmet) + (dymet * dymet));

		if (Double.isNaN(d)) {
			throw new RuntimeException("GeoHelper.distanceSphericalSimple() result is not a number");
		}
		return d;
	}

	/**
	 * returns the angle relative to the north
	 * 
	 * @param point1
	 * @param point2
	 * @return course
	 */
	public static int courseBetween(Coordinate point1, Coordinate point2) {
		double deltaX = point2.x - point1.x;
		double deltaY = point2.y - point1.y;

		// deltaY = 0 makes the quotient ±infinity, so atan gives ±90. Identical points give NaN,
		// which the int cast turns into 0.
		double course = Math.toDegrees(Math.atan(deltaX / deltaY));
		if (deltaX < 0 && deltaY < 0) {
			// Q1 Fall
			course = course + 180;
		} else if (deltaX < 0) {
			// Q2 Fall
			course = course + 360;
		} else if (deltaY < 0) {
			// OK im folgenden Q3 Fall
			// achtung: wegen der gespiegelten y Achse muss hier 180Â° addiert
			// werden. und umgekehrt.
			course = course + 180;
		}
		// The cast truncates before the modulo. Examples for (deltaX, deltaY): (1,1) → 45, (1,-1)
		// → 135, (-1,-1) → 225, (-1,1) → 315.
		return (int) course % 360;
	}

	public static Polygon createRectangleAsPolygon(double x, double y, double width, double height, int SRID) {
		// Runs counter-clockwise from (x, y) for positive sizes; the fifth point repeats the first
		// to close the ring.
		Coordinate[] coordinates = { new Coordinate(x, y), new Coordinate(x + width, y),
				new Coordinate(x + width, y + height), new Coordinate(x, y + height), new Coordinate(x, y) };

		return createPolygon(coordinates, SRID);
	}

	public static LineString createRectangle(double x, double y, double width, double height, int SRID) {
		Coordinate[] coordinates = { new Coordinate(x, y), new Coordinate(x + width, y),
				new Coordinate(x + width, y + height), new Coordinate(x, y + height), new Coordinate(x, y) };

		// The same closed outline as a LineString instead of an area.
		LineString p = gm.createLineString(coordinates);
		p.setSRID(SRID);
		return p;
	}

	/**
	 * coordinates must be closed (first equals last) and hold at least four points, or JTS rejects
	 * the ring. The polygon has no holes.
	 */
	public static Polygon createPolygon(Coordinate[] coordinates, int SRID) {
		LinearRing r = gm.createLinearRing(coordinates);
		Polygon p = gm.createPolygon(r, null);
		p.setSRID(SRID);
		return p;
	}

	public static MultiPolygon createMultiPolygon(Polygon[] polygons, int SRID) {
		MultiPolygon mp = gm.createMultiPolygon(polygons);
		mp.setSRID(SRID);
		return mp;
	}

	/**
	 * Creates a Circle around the center with amount of corners
	 * 
	 * @param center
	 * @param radius
	 * @param corners
	 * @return
	 */
	public static Polygon createCircle(Point center, double radius, int corners) {
		// radius is in the center's coordinate units; createCircleAroundWGS84Point takes meters
		// around a lon/lat point.
		int srid = center.getSRID();
		double cx = center.getX();
		double cy = center.getY();
		double cz = center.getCoordinate().z;
		double ZweiPI = 2 * Math.PI;
		// corners must be at least 3 so the ring gets the four points createPolygon requires.
		// Every corner keeps the center's z.
		Coordinate[] coords = new Coordinate[corners + 1];

		for (int i = 0; i < corners; i++) {
			// phi des jeweiligen Eckpunktes(Polygons)
			double rad = i * ZweiPI / (corners);
			// Koordinaten auf Kreis berechnen
			double x = cx + Math.cos(rad) * radius;
			double y = cy + Math.sin(rad) * radius;
			double z = cz;
			coords[i] = new Coordinate(x, y, z);
		}
		// Polygon soll geschlossen sein
		coords[corners] = coords[0];
		return createPolygon(coords, srid);
	}

	public static LineString createLineString(Coordinate[] coords, int SRID) {
		LineString ls = gm.createLineString(coords);
		ls.setSRID(SRID);
		return ls;
	}

	/**
	 * Removes only consecutive repeats, comparing x and y and ignoring z: A, A, B, A becomes A, B,
	 * A. Arrays with zero or one entry come back as the same array.
	 */
	public static Coordinate[] filterDuplicateCoordinates(Coordinate[] coords) {
		Coordinate[] coordinates;
		List<Coordinate> coordinateList = new ArrayList<Coordinate>(coords.length);
		if (coords.length > 1) {
			coordinateList.add(coords[0]);
			for (int i = 1; i < coords.length; i++) {

				// if x OR y is different add it, otherwise do not add it
				if (coords[i - 1].x != coords[i].x || coords[i - 1].y != coords[i].y) {
					coordinateList.add(coords[i]);
				}
			}

			Coordinate[] result = new Coordinate[coordinateList.size()];

			coordinates = coordinateList.toArray(result);

		} else {

			coordinates = coords;
		}
		return coordinates;
	}

	/**
	 * Combines two Geometries like "LineString, LineString" or "Point, Point"
	 * TODO: support mixed combinations
	 * 
	 * @param geom1
	 * @param geom2
	 * @return the created Geometry
	 */
	public static LineString combine(Geometry geom1, Geometry geom2) {
		// Builds one LineString in the first geometry's SRID from the coordinates of both; neither
		// geometry may be empty.
		if (geom1.getSRID() != geom2.getSRID()) {
			throw new IllegalArgumentException("combine() geometries have different SRIDS !");
		}

		Coordinate[] coords1 = geom1.getCoordinates();
		Coordinate[] coords2 = geom2.getCoordinates();

		// workaround to remove duplicate numPoints
		int length1 = coords1.length;
		int length2 = coords2.length;
		// Coordinate.equals compares only x and y. Example: 3 and 4 coordinates that share the
		// joint give 6.
		if (coords1[length1 - 1].equals(coords2[0])) {
			length1--;
		}

		Coordinate[] combCoords = new Coordinate[length1 + length2];
		System.arraycopy(coords1, 0, combCoords, 0, length1);
		System.arraycopy(coords2, 0, combCoords, length1, length2);
		return createLineString(combCoords, geom1.getSRID());
	}

	/**
	 * returns a LineString holding only the last numPoints points of the line
	 * 
	 * @param line
	 * @return
	 */
	public static LineString trimLineString(LineString line, int numPoints) {
		// If the line already has numPoints coordinates or fewer, the same instance is returned.
		// numPoints = 1 would build a one-point LineString, which JTS rejects.
		Coordinate[] coords = line.getCoordinates();
		if (coords.length > numPoints) {
			Coordinate[] newCoords = new Coordinate[numPoints];
			System.arraycopy(coords, coords.length - numPoints, newCoords, 0, numPoints);

			line = createLineString(newCoords, line.getSRID());
		}
		return line;
	}

	/**
	 * Rounds coordinate to requested floating digits
	 * 
	 * @param coordinate
	 * @param floatingDigits
	 * @return
	 */
	public static Coordinate roundCoordinate(Coordinate coordinate, int floatingDigits) {
		// Mutates the given coordinate and returns it, leaving z as it is. Example: 2 digits turn
		// 47.80953 into 47.81.
		final double FACTOR = Math.pow(10, floatingDigits);
		coordinate.x = Math.round(coordinate.x * FACTOR) / FACTOR;
		coordinate.y = Math.round(coordinate.y * FACTOR) / FACTOR;
		return coordinate;

	}

	public static WKTReader getWKTReader() {
		return wktreader;
	}

	public static Geometry intersection(LineString ls1, LineString ls2) {

		Geometry g = null;
		// Returns null, not an empty geometry, when the lines do not meet.
		if (ls1.intersects(ls2)) {

			g = ls1.intersection(ls2);

		}
		return g;
	}

	/**
	 * True only for equal SRIDs and the same coordinates in the same order, compared in 3D; a ring
	 * that starts at another vertex counts as different.
	 */
	public static boolean equals(Geometry g1, Geometry g2) {
		boolean equal = true;
		if (g1.getSRID() != g2.getSRID()) {
			equal = false;
		} else {
			Coordinate[] coords1 = g1.getCoordinates();
			Coordinate[] coords2 = g2.getCoordinates();
			if (coords1.length != coords2.length) {
				equal = false;
			} else {
				for (int i = 0; i < coords1.length; i++) {
					if (equal && equals(coords1[i], coords2[i])) {
						equal = true;
					} else {
						equal = false;
					}
					if (!equal) {
						break;
					}
				}
			}
		}

		return equal;
	}

	public static Envelope createEnvelope(Point p, double distance) {

		// A square of side 2 × distance in the point's own units.
		return new Envelope(p.getX() - distance, p.getX() + distance, p.getY() - distance, p.getY() + distance);
	}

	/**
	 * Creates envelope around point with length of quadrat in meters
	 * 
	 * @param p
	 *            the egocentric point with SRID 4326 ( WGS84 ) and Planarcoords
	 *            in X,Y
	 * @param sideLengthMeters
	 *            the sidelenght of the quadrat
	 * @return
	 */
	public static Envelope createEnvelopeInMeters(Point p, double sideLengthMeters) {
		if (p.getSRID() != EPSGCodes.WGS84) {
			throw new IllegalArgumentException("SRID of Point has to be 4326");
		}

		// just use the mittlerer Erdradius of WGS84 ellipsoid
		// TODO: use the average here?!
		double radius = 6371229;
		double lon = p.getCoordinate().x;
		double lat = p.getCoordinate().y;
		// Half the side in degrees, with longitude widened by 1 / cos(lat). Example: 1000 m at lat
		// 0 gives dLat ≈ 0.0045; at lat 60, dLon ≈ 0.0090. The width grows without bound toward
		// the poles.
		double dLon = (180 * (sideLengthMeters / radius) / Math.PI / Math.cos(lat / 180 * Math.PI)) / 2;
		double dLat = (180 * (sideLengthMeters / radius) / Math.PI) / 2;
		return new Envelope(lon - dLon, lon + dLon, lat - dLat, lat + dLat);
	}

	/**
	 * Creates a Circle around the center with amount of corners in metric radius
	 * 
	 * @param wgs84center
	 *            Wgs84 point with SRID = 4326
	 * @param radiusMeter
	 *            the radius in meters
	 * @param corners
	 *            amount of corners
	 * @return the created circle with WGS84 SRID = 4326
	 */
	public static Polygon createCircleAroundWGS84Point(Point wgs84center, double radiusMeter, int corners) {
		int srid = wgs84center.getSRID();

		if (srid != EPSGCodes.WGS84) {
			throw new IllegalArgumentException("SRID of Point has to be 4326");
		}

		// just use the mittlerer Erdradius of WGS84 ellipsoid
		// TODO: use the average here?!
		double radius = 6371229;

		double lonCenter = wgs84center.getX();
		double latCenter = wgs84center.getY();
		double cz = wgs84center.getCoordinate().z;
		double ZweiPI = 2 * Math.PI;
		// corners must be at least 3, as in createCircle.
		Coordinate[] coords = new Coordinate[corners + 1];

		for (int i = 0; i < corners; i++) {
			// phi des jeweiligen Eckpunktes(Polygons)
			double rad = i * ZweiPI / (corners);
			// coordinates of circle in meter
			double x = Math.cos(rad) * radiusMeter;
			double y = Math.sin(rad) * radiusMeter;
			// convert meter to lon/lat and move to center ( put into epsg 4326
			// ), adjust longitude for convergence. the closer to pole the
			// higher the correction needs to be
			double dLon = lonCenter + (180 * (x / radius) / Math.PI / Math.cos(latCenter / 180 * Math.PI));
			double dLat = latCenter + (180 * (y / radius) / Math.PI);

			coords[i] = new Coordinate(dLon, dLat, cz);
		}
		// Polygon should be closed
		coords[corners] = coords[0];
		return createPolygon(coords, srid);
	}

	/**
	 * find Mathfor theTransFormation
	 * 
	 * @param sourceSRID
	 * @param destSRID
	 * 
	 * @return mathTransform
	 */
	public static MathTransform getMathTransForm(int sourceSRID, int destSRID) throws FactoryException {

		// The true flag forces longitude-first axis order, which matches x = lon and y = lat as
		// used throughout this class.
		CoordinateReferenceSystem sourceCRS = org.geotools.referencing.CRS.decode("EPSG:" + sourceSRID, true);
		CoordinateReferenceSystem destCRS = org.geotools.referencing.CRS.decode("EPSG:" + destSRID, true);

		return org.geotools.referencing.CRS.findMathTransform(sourceCRS, destCRS);
	}

	/**
	 * Lat Degree to Meter
	 * 
	 * @param latitude
	 * @return
	 * @throws FactoryException
	 * @throws TransformException
	 */
	public static double getMeterPerDegreeInX(double latitude) throws FactoryException, TransformException {

		Coordinate coordinate1 = new Coordinate(latitude, 0);
		Coordinate coordinate2 = new Coordinate(latitude, 1);

		CoordinateReferenceSystem WGS_84 = org.geotools.referencing.CRS.decode("EPSG:4326");
		return JTS.orthodromicDistance(coordinate1, coordinate2, WGS_84);

	}

	/**
	 * Long Degree to Meter
	 * 
	 * @return
	 * @throws FactoryException
	 * @throws TransformException
	 */
	public static double getMeterPerDegreeInY() throws FactoryException, TransformException {

		Coordinate coordinate1 = new Coordinate(0, 0);
		Coordinate coordinate2 = new Coordinate(1, 0);
		CoordinateReferenceSystem WGS_84 = org.geotools.referencing.CRS.decode("EPSG:4326");
		return JTS.orthodromicDistance(coordinate1, coordinate2, WGS_84);
	}

	/**
	 * Meter to Lat and degree
	 * 
	 * @param latitude
	 * @return
	 * @throws TransformException
	 * @throws FactoryException
	 */
	public static double getDegreePerMeterInX(double latitude) throws TransformException, FactoryException {

		return (1 / getMeterPerDegreeInX(latitude));

	}

	/**
	 * Meter to Long and degree
	 * 
	 * @return
	 * @throws FactoryException
	 * @throws TransformException
	 */
	public static double getDegreePerMeterInY() throws TransformException, FactoryException {

		return (1 / getMeterPerDegreeInY());
	}

	/**
	 * Compares two coordinates
	 * 
	 * @param c1
	 * @param c2
	 * @return true if coordinates are exactly the same
	 */
	public static boolean equals(Coordinate c1, Coordinate c2) {
		// Also compares z; two coordinates that both have NaN z count as equal.
		return c1.equals3D(c2);
	}

	/**
	 * Returns Decimal Degrees
	 * 
	 * @param d
	 * @param m
	 * @param s
	 * @return
	 */
	public static double toDegrees(int d, int m, double s) {
		// Example: 47, 48, 36 gives 47.81. The sign of d is not applied to m and s, so -47, 48, 36
		// gives -46.19.
		return d + (m / 60.0) + (s / 3600.0);
	}

	public static double calculateMeterToGradX(Double latStartPoint) {

		// Divides by cos(latitude), so the value doubles at latitude 60 and diverges toward ±90.
		return 0.000008983152840204096 / java.lang.Math.cos((java.lang.Math.PI * latStartPoint) / 180);
	}

	/**
	 * Calculates the Bearing between two points
	 * @param start
	 *            must be supported by SRID 4326 ( WGS84 )
	 * @param end
	 *            also SRID 4326
	 * @return the complex result in degree
	 */
	public static double bearingComplex(Point start, Point end) {
	
		if (start.getSRID() != EPSGCodes.WGS84 || start.getSRID() != end.getSRID()) {
			throw new IllegalArgumentException(
					"GeoHelper.distanceSphericalHaversine() only SRID 4326 (WGS84) is supported or Points have different SRIDs");
		}
		double lon1 = start.getX();
		double lon2 = end.getX();
		double lat1 = Math.toRadians(start.getY());
		double lat2 = Math.toRadians(end.getY());
		
		// Initial great-circle bearing from start toward end.
		double dLon = Math.toRadians(lon2 - lon1);
	    double y = Math.sin(dLon) * Math.cos(lat2);
	    double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLon);

	    // The range is -180 to 180, clockwise from north. Negative values lie west of north and
	    // are not normalized to 0–360.
	    double brng = Math.toDegrees(Math.atan2(y, x));

	    return brng;
	}

	/**
	 * Calculates the Bearing between two points
	 * @param start
	 *            must be supported by SRID 4326 ( WGS84 )
	 * @param end
	 *            also SRID 4326
	 * @return the less complex result in degree
	 */
	public static double bearingSimple(Point start, Point end) {
		if (start.getSRID() != EPSGCodes.WGS84 || start.getSRID() != end.getSRID()) {
			throw new IllegalArgumentException(
					"GeoHelper.distanceSphericalHaversine() only SRID 4326 (WGS84) is supported or Points have different SRIDs");
		}
		double lon1 = start.getX();
		double lon2 = end.getX();
		double lat1 = start.getY();
		double lat2 = end.getY();
		// just use the mittlerer Erdradius of WGS84 ellipsoid
		double meanRad = 6371229;
		// Uses the same flat approximation as distanceSphericalSimple.
		double radLat = (Math.cos(Math.toRadians(lat1)) * meanRad);
		// meter per degree, just for x or simple distance. should be replace
		// with some other calculation...
		double dx = lon2 - lon1;
		double dy = lat2 - lat1;

		double factorX = (Math.PI * radLat) / 180.0;
		double factorY = (Math.PI * meanRad) / 180.0;
		double dxmet = factorX * dx;
		double dymet = factorY * dy;
		
	    double angle = Math.toDegrees(Math.atan(dymet / dxmet));
	    // The result runs from 0 to 360, clockwise from north. Due north makes dymet / 0 infinite,
	    // so atan gives 90 and brng is 0; due east gives 90. Identical points give NaN.
	    double brng = (dx >= 0) ? (90 - angle) : (270 - angle);
	    return brng;
	}

	/**
	 * returns a new geometry from the starting geometrie but using only the
	 * points from the startIndex to the endIndex, including the bordering points.
	 * 
	 * @param geometry
	 *            the source geomertry
	 * @param startIndex
	 *            start Index
	 * @param endIndex
	 *            end Index
	 * @return the geometry containing the partial coordinate list or null if
	 *         Length equals 0 else a Point Geom
	 */
	public static Geometry subGeometry(Geometry geometry, int startIndex, int endIndex) {
		// Both indexes are inclusive and must lie within the coordinate array. A single index
		// gives a Point, since a LineString cannot hold one coordinate; endIndex below startIndex
		// gives null.
		Geometry geom = null;
		Coordinate[] coords = geometry.getCoordinates();
		int length = (endIndex + 1) - startIndex;
		if (length == 1) {
			Coordinate coord = coords[startIndex];
			geom = gm.createPoint(coord);
			geom.setSRID(geometry.getSRID());
		} else if (length > 1) {
			Coordinate[] newCoords = new Coordinate[length];
			System.arraycopy(coords, startIndex, newCoords, 0, length);
			geom = gm.createLineString(newCoords);
			geom.setSRID(geometry.getSRID());
		}
		return geom;
	}

	/**
	 * Parse a well known text into a Geometry.
	 * 
	 * @param string
	 * @return a new Geometry
	 * @throws ParseException
	 */
	public static Geometry readFromWKT(String string, int srid) throws ParseException {
		// The srid argument is set after parsing and applies to the whole geometry.
		Geometry geom = wktreader.read(string);
		geom.setSRID(srid);
		return geom;
	}

	/**
	 * TODO: make it accurate! this calculates the sum of distances of all points
	 * on the line, not the actual length of the linestring
	 * 
	 * @return
	 */
	public static double calculateLengthMeterFromWGS84LineString(LineString geometry) {
		Coordinate[] coords = geometry.getCoordinates();
		double length = 0;

		// Each segment scales longitude by the cosine of its own start latitude. Empty and
		// one-point lines give 0.
		for (int i = 1; i < coords.length; i++) {
			length += GeoHelper.distanceSphericalSimple(coords[i - 1], coords[i]);
		}
		return length;
	}
	
	
	/**
	 * 
	 * @param geometry the geometry to calculate length from, must be in WGS84 SRID 4326
	 * @return
	 */
	public static double calculateLengthMeterFromWGS84LineStringByJTS(LineString geometry) {
	    // TODO: this better use some standardized util from "openlayers" or other. this is sometimes unaccurate!
		// TODO Using a different EPSG for distance calculation than using the
		// input SRID
		int targetSRID = EPSGCodes.BMN_M31_NEU;
		// The result is in units of SRID 31258. If the transform returns null, this throws a
		// NullPointerException.
		LineString target = (LineString) transform(geometry, targetSRID);
		return target.getLength();
	}
	
	/**
	 * Returns only the area added around the polygon when expanding it by the
	 * given value in meters
	 * 
	 * @param polygon
	 * @param valueInMeter
	 * @param srid
	 * @return
	 */
	public static Geometry getExpandedGeometry(Polygon polygon, double valueInMeter, int srid) {

		Geometry result = expandGeometry(polygon, valueInMeter, srid);
		
		// Leaves only the added band. A negative value shrinks the buffer inside the polygon, so
		// the result is empty.
		return result.difference(polygon);
	}
	/**
	 * Buffers the polygon by the given value in meters; for SRID 4326 the value
	 * is converted to degrees first
	 * 
	 * @param polygon
	 * @param valueInMeter
	 * @param srid
	 * @return
	 */
	public static Geometry expandGeometry(Polygon polygon, double valueInMeter, int srid) {
		
		// One factor serves both axes. If the lookup throws, the meter value is used unchanged as
		// degrees.
		double expandStuff = valueInMeter;
		if (srid == EPSGCodes.WGS84) {
			try {
				expandStuff = GeoHelper.getDegreePerMeterInY() * valueInMeter;
			} catch (TransformException e) {
			} catch (FactoryException e) {
			}
		}
		// Two segments per quadrant approximate the rounded corners coarsely; the square end cap
		// only affects lines and points.
		return polygon.buffer(expandStuff,2,BufferParameters.CAP_SQUARE);
	}
}
