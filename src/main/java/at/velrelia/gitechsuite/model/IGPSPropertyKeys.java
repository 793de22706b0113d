/*
 * Constant keys, kept as strings, for GPS values in a geometry's string property map. Several
 * constant names differ from their key text; for example, SPEED is "velocity" and SATELLITESINVIEW
 * is "siv".
 */
package at.velrelia.gitechsuite.model;

public interface IGPSPropertyKeys {

	public static final String COURSE="course";
	public static final String ALT="alt";
	public static final String LON="lon";
	public static final String LAT="lat";
	public static final String VALID="valid";
	public static final String GPSQUALITY="gpsq";
	public static final String HDOP="hdop";
	public static final String PDOP="pdop";
	public static final String VDOP="vdop";
	public static final String SATELLITESINVIEW="siv";
	public static final String SPEED="velocity";
}
