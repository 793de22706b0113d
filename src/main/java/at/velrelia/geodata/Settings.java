package at.velrelia.geodata;

/**
 * This class contains application and debug settings. Currently it only
 * provides some default values.
 * 
 */
public class Settings {

	/**
	 * Log tag for debugging.
	 */
	public static final String TAG = "libMobileEditor";
	
	/**
	 * Tile Zoom level.
	 */
	private static byte TILE_ZOOM_LEVEL = 17;

	/**
	 * Period of tile validity in milliseconds.
	 */
	private static long TILE_VALIDITY = 10 * (1000L);

	public static final String CONSUMER_KEY = "none";
	
	public static final String CONSUMER_SECRET = "none";
	
	/**
	 * @return the configured tile zoom level.
	 */
	public static byte getTileZoomLevel() {
		return TILE_ZOOM_LEVEL;
	}

	/**
	 * Set the tile zoom level to use.
	 * 
	 * @param tileZoomLevel
	 */
	public static void setTILE_ZOOM_LEVEL(byte tileZoomLevel) {
		// Tiles created earlier keep their x/y, so they stop matching getTileForLocation after a
		// change.
		TILE_ZOOM_LEVEL = tileZoomLevel;
	}

	/**
	 * @return The default tile validity threshold for local data.
	 */
	public static long getTILE_VALIDITY() {
		// The default 10 * 1000L is 10000 ms, i.e. ten seconds.
		return TILE_VALIDITY;
	}

	/**
	 * Set a new tile validity threshold.
	 * 
	 * @param tileValidity
	 *            The tile validity threshold
	 */
	public static void setTILE_VALIDITY(long tileValidity) {
		TILE_VALIDITY = tileValidity;
	}

}
