package at.velrelia.geometry;

import android.graphics.PointF;

public class PointUtils {

	/**
	 * Latitude uses the polar radius and longitude the equatorial one. One degree is about 110946
	 * m of latitude and 111319 m of longitude at the equator.
	 */
	public static double earthRadiusLat = 6356752.314; // in meters
	public static double earthRadiusLon = 6378137; // in meters
	public static double earthPerimeterLat = 2 * Math.PI * earthRadiusLat;
	public static double earthPerimeterLon = 2 * Math.PI * earthRadiusLon;

	// Returns the latitude part of a vector with nMeters meters length on earth
	// surface
	public static double meterToLat(double nMeters) {
		return (360.0 / earthPerimeterLat) * nMeters;
	}

	// Returns the longitude part of a vector with nMeters meters length on earth
	// surface
	// given the current latitude
	public static double meterToLon(double nMeters, double currentLat) {
		return (360.0 / earthPerimeterLon)
				/ Math.cos(Math.PI * currentLat / 180.0) * nMeters;
	}
	
	public static double latToMeter(double lat){
		return earthPerimeterLat/360.0*lat;
	}
	
	/**
	 * Degrees of longitude shrink with cos(latitude). At 60° one degree spans about 55660 m.
	 */
	public static double lonToMeter(double lon, double currentLat){
		return earthPerimeterLon/360.0*Math.cos(Math.PI * currentLat / 180.0)*lon;
	}

	/**
	 * Rotates toTranslate around fixPoint by angle in radians and keeps its distance. For example,
	 * (1,0) around (0,0) by π/2 gives (0,1).
	 */
	public static PointF translate(PointF fixPoint, PointF toTranslate, float angle){
	    float dx = toTranslate.x - fixPoint.x;
	    float dy = toTranslate.y - fixPoint.y;
	     
	    float abs = (float) Math.sqrt(dx*dx + dy*dy);
	     
	    float aVector = (float) Math.atan2(dy, dx);
	     
	    aVector += angle;
	 
	    dx =  (float) (abs * Math.cos(aVector));
	    dy =  (float) (abs * Math.sin(aVector));
	     
	    float x = fixPoint.x + dx;
	    float y = fixPoint.y + dy;
	 
	    return new PointF(x, y); 
	}
}
