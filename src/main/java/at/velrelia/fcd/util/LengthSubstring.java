/*
 * Cuts a JTS LineString to the part lying between two fractions of its length. The vertices are
 * walked while segment lengths accumulate, an interpolated point is inserted where the start or
 * end distance falls inside a segment, and the vertices in between are kept.
 */
package at.velrelia.fcd.util;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Point;

import java.util.ArrayList;
import java.util.List;

public class LengthSubstring {

	private static final String TAG = LengthSubstring.class.getSimpleName();
	private LineString line;

	public LengthSubstring(LineString line) {
		this.line = line;
	}

	/**
	 * Expects start and end as fractions of the line length, e.g. 0.4 meaning 40% from start.
	 * 
	 * @param start fraction where the substring starts
	 * @param end fraction where the substring ends
	 * @return the substring, or null if it has fewer than two points
	 */
	public LineString getSubstring(double start, double end) {

		// Example: length 100, start 0.2, end 0.5 gives startDist 20 and endDist 50.
		double length = line.getLength();
		double startDist = length * start;
		double endDist = length * end;

		double subLength = 0;

		List<Coordinate> coordinates = new ArrayList<Coordinate>();

		Point p0 = line.getStartPoint();
		Point last = null;
		boolean startPointFound = false;

		if(start == 0) {
			startPointFound = true;
			coordinates.add(p0.getCoordinate());
		}

		// The full range returns the same line instance.
		if(start == 0 && end == 1) {
			return line;	
		}


		boolean finished = false;
		for(int i=1; i < line.getNumPoints() && !finished; ++i) {
			last = line.getPointN(i);

			double distance = p0.distance(last);
			double newDistance = subLength + distance;
			// Example: first segment of length 30 with startDist 20 gives newDistance 30 > 20 and
			// dist 20, so the new point lies two thirds of the way along that segment.
			if(newDistance > startDist && !startPointFound) {
				double dist = startDist - subLength;

				Coordinate subPoint = getSubPoint(p0, last, distance, dist); 
				coordinates.add(subPoint);
				startPointFound = true;

			}
			if(newDistance > endDist) {
				double dist = endDist - subLength;

				Coordinate subPoint = getSubPoint(p0, last, distance, dist); 
				coordinates.add(subPoint);
				finished = true;

			}
			
			// The comparisons are strict, so a vertex lying exactly at startDist or endDist is not
			// added here.
			if((newDistance < endDist) && (newDistance > startDist)) {
				Coordinate c = last.getCoordinate();

				coordinates.add(c);
			}

			subLength = newDistance;
			p0 = last;
		}

		// Always add last one, if we're on the end
		if(end == 1 && last != null) {
			Coordinate c = last.getCoordinate();
			coordinates.add(c);			
		}
		LineString substring = null;
		if(coordinates.size() >= 2) {
			GeometryFactory fac = new GeometryFactory();
			substring = fac.createLineString(coordinates.toArray(new Coordinate[0]));
		}

		return substring;
	}

	/**
	 * Linear interpolation from p0 toward p1 by dist out of distance; p0 (0,0), p1 (10,0),
	 * distance 10, dist 4 gives (4,0).
	 */
	protected Coordinate getSubPoint(Point p0, Point p1, double distance, double dist) {

		double x0 = p0.getX();
		double y0 = p0.getY();

		double x1 = p1.getX();
		double y1 = p1.getY();

		double vx = x1 - x0;
		double vy = y1 - y0;

		vy = (vy * dist / distance) ;
		vx = (vx * dist / distance) ;

		return new Coordinate(x0 + vx, y0 + vy);
	}

}
