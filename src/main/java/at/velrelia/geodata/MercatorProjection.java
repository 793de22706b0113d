package at.velrelia.geodata;

/**
 * Spherical Mercator tile math of slippy maps: 2^zoom tiles per axis, tile 0/0 at 180 degrees
 * west and the northern edge (about 85.05 degrees north).
 */
public class MercatorProjection {

	public static double tileXToLongitude(long tileX, byte zoomLevel) {
		return tileX * 360.0 / (1L << zoomLevel) - 180;
	}

	public static double tileYToLatitude(long tileY, byte zoomLevel) {
		double n = Math.PI - 2 * Math.PI * tileY / (1L << zoomLevel);
		return Math.toDegrees(Math.atan(Math.sinh(n)));
	}

	/**
	 * Longitudes outside -180..180 give the first or last tile.
	 */
	public static long longitudeToTileX(double longitude, byte zoomLevel) {
		return clamp(Math.floor((longitude + 180) / 360 * (1L << zoomLevel)), zoomLevel);
	}

	/**
	 * Latitudes beyond the Mercator limit give the first or last tile.
	 */
	public static long latitudeToTileY(double latitude, byte zoomLevel) {
		double sinLat = Math.sin(Math.toRadians(latitude));
		double y = 0.5 - Math.log((1 + sinLat) / (1 - sinLat)) / (4 * Math.PI);
		return clamp(Math.floor(y * (1L << zoomLevel)), zoomLevel);
	}

	private static long clamp(double tile, byte zoomLevel) {
		return (long) Math.max(0, Math.min(tile, (1L << zoomLevel) - 1));
	}
}
