package at.velrelia.geodata;

import android.graphics.RectF;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a map tile at the configured zoom level.
 * 
 */
public class Tile {
	
	/**
	 * The X coordinate of the tile.
	 */
	private final long tileX;
	
	/**
	 * The Y coordinate of the tile.
	 */
	private final long tileY;
	
	/**
	 * The Tile ID as a simple String [x].[y].
	 */
	private final String tileID;
	
	/**
	 * Hash value representation to speed up comparing.
	 */
	private final int hash;
	
	/**
	 * flag for access optimization
	 */
	private boolean isDubious;
	
	/**
	 * Timestamp of last update from remote source
	 */
	private long timeStamp = 0L;
	
	
	/**
	 * Last modification date as determined by the local system
	 */
	private long localTime = 0L;

	/**
	 * Creates a new Tile for the given X and Y tile coordinate.
	 * 
	 * @param x
	 * @param y
	 */
	public Tile(final long x, final long y){
		tileX = x;
		tileY = y;
		// x and y are final, so the ID string and hash are computed once. (4, 7) gives "4.7".
		tileID = getTileID(tileX,tileY);
		hash = createHash();
	}

	public static String getTileID(final long x, final long y) {
		return new StringBuffer().append(x).append('.').append(y).toString();
	}
	
	/**
	 * @return The String representation of the Tile [x].[y]
	 */
	public String getTileID(){
		return tileID;
	}
	
	/**
	 * @return Return the x component of this Tile.
	 */
	public long getTileX(){
		return tileX;
	}

	/**
	 * @return Return the y component of this Tile.
	 */
	public long getTileY(){
		return tileY;
	}
	
	/**
	 * @return Return the timestamp from last update of this Tile.
	 */
	public long getTimeStamp(){
		return timeStamp;
	}
	
	/**
	 * @return Returns the modification date of this tile the local system
	 */
	public long getLocalTime(){
		return localTime;
	}
	
	/**
	 * Setter method for timestamp
	 * @param timeStamp
	 */
	public void setTimeStamp(long timeStamp){
		this.timeStamp = timeStamp;
	}
	
	public void setLocalTime(long localTime){
		this.localTime = localTime;
	}
	
	/**
	 * Calculates the Area of this {@link Tile}.
	 * 
	 * @return Area-Rectangle of the tile.
	 */
	public RectF getBBox(){
		// RectF(left, top, right, bottom) holds the longitude and latitude of this tile's x/y
		// edge, then of the x+1/y+1 edge, narrowed to float.
		return new RectF( (float)MercatorProjection.tileXToLongitude(tileX, Settings.getTileZoomLevel()), (float)MercatorProjection.tileYToLatitude(tileY, Settings.getTileZoomLevel()), (float)MercatorProjection.tileXToLongitude(tileX + 1, Settings.getTileZoomLevel()), (float)MercatorProjection.tileYToLatitude(tileY + 1, Settings.getTileZoomLevel()));
	}
	
	/**
	 * @return The y coordinate of the upper left corner of this {@link Tile}.
	 */
	public double getLatitude(){
		return MercatorProjection.tileYToLatitude(tileY, Settings.getTileZoomLevel());
	}
	
	/**
	 * @return The x coordinate of the upper left corner of this {@link Tile}.
	 */
	public double getLongitude(){
		return MercatorProjection.tileXToLongitude(tileX, Settings.getTileZoomLevel());
	}
	
	/**
	 * @return The y coordinate of the bottom right corner of this {@link Tile}.
	 */
	public double getLatitude2(){
		return MercatorProjection.tileYToLatitude(tileY + 1, Settings.getTileZoomLevel());
	}
	
	/**
	 * @return The x coordinate of the bottom right corner of this {@link Tile}.
	 */
	public double getLongitude2(){
		return MercatorProjection.tileXToLongitude(tileX + 1, Settings.getTileZoomLevel());
	}

	/**
	 * Calculates the Tile for the given location.
	 * 
	 * @param location
	 * @return The new instance of a Tile representing the x and y coordinate of the given location
	 */
	public static Tile getTileForLocation(Location location){
		return getTileForLocation( location.getLatitude(), location.getLongitude());
	}
	
	/**
	 * Calculates the Tile for the given coordinate.
	 * 
	 * @param latitude
	 * @param longitude
	 * @return The new instance of a Tile representing the x and y coordinate of the given location
	 */
	public static Tile getTileForLocation(double latitude, double longitude){
		// The zoom level is read on every call, so results follow Settings changes.
		long tileY = MercatorProjection.latitudeToTileY(latitude, Settings.getTileZoomLevel());
		long tileX = MercatorProjection.longitudeToTileX(longitude, Settings.getTileZoomLevel());
		return new Tile(tileX,tileY);
	}
	
	@Override
	public boolean equals(Object obj)
	{
		boolean result = false;
		if (obj instanceof Tile)
		{
			Tile tile = (Tile) obj;
			// Equality uses only x and y. Timestamps, the dubious flag and the zoom level are
			// ignored.
			if (tile.tileX == tileX && tile.tileY == tileY)
			{
				result = true;
			}
		}
		return result;
	}
	
	@Override
	public int hashCode()
	{
		return hash;
	}
	
	protected int createHash()
	{
		// Folds each long into an int by xor of its halves. For x=1, y=2: (35+1)*7+2 = 254.
		int result = 35 + (int)(tileX ^ (tileX >>> 32));
		result = 7 * result + (int)(tileY ^ (tileY >>> 32));
		return result;
	}
	
	/**
	 * @param bbox
	 * @return List of {@link Tile}s, contained in the given bounding box.
	 */
	public static List<Tile> getTilesForBBOX(RectF bbox){
		// The top/left corner must map to the smaller tile indices, or the loops run zero times.
		// Bounds are inclusive: corners in tiles (3,5) and (4,6) give 4 tiles.
		Tile tl = getTileForLocation(bbox.top,bbox.left);
		Tile br = getTileForLocation(bbox.bottom,bbox.right);
		ArrayList<Tile> tiles = new ArrayList<Tile>();
		for (long x = tl.tileX; x <= br.tileX;x++){
			for (long y = tl.tileY; y <= br.tileY;y++){
				Tile tile = new Tile(x,y);
				tiles.add(tile);
			}
		}
		return tiles;
	}

	/**
	 * @param bbox
	 * @return List of {@link Tile}s, contained in the given bounding box including an additional border of 1 tile along the edges.
	 */
	public static List<Tile> getTilesForBBOXWithBorder(RectF bbox){
		Tile tl = getTileForLocation(bbox.top,bbox.left);
		Tile br = getTileForLocation(bbox.bottom,bbox.right);
		ArrayList<Tile> tiles = new ArrayList<Tile>();
		// The same corners with the one-tile border give 4 x 4 = 16 tiles.
		for (long x = tl.tileX - 1; x <= br.tileX + 1;x++){
			for (long y = tl.tileY - 1; y <= br.tileY + 1;y++){
				Tile tile = new Tile(x,y);
				tiles.add(tile);
			}
		}
		return tiles;
	}
	

	@Override
	public String toString() {
		return new StringBuffer().append("TILE [").append(this.tileID).append("; ")
				.append(this.getBBoxString()).append("]").toString();
	}

	public String getBBoxString() {
		RectF rect = this.getBBox();
		StringBuffer bbox_sb = new StringBuffer();
		// Written as left,bottom,right,top, not in RectF field order.
		bbox_sb.append("bbox=").
		append(rect.left).append(',').
		append(rect.bottom).append(',').
		append(rect.right).append(',').
		append(rect.top);

		return bbox_sb.toString();
	}
	
	/**
	 * Creates a bounding box representing the covering tiles for the given bounding box.
	 * 
	 * @param bbox
	 * @return
	 */
	public static RectF tileBBOX(RectF bbox){
		long tileX1 = getTileForLocation(bbox.top, bbox.left).tileX;
		long tileX2 = getTileForLocation(bbox.bottom, bbox.right).tileX ;
		long tileY1 = getTileForLocation(bbox.top, bbox.left).tileY;
		long tileY2 = getTileForLocation(bbox.bottom, bbox.right).tileY ;
		// The far edge of tile n lies at index n+1. Tiles x 3..4 span from the edge of x=3 to that
		// of x=5.
		return createBBOX(tileX1, tileX2 + 1, tileY1, tileY2 + 1) ;
	}

	/**
	 * Calcuates a bounding box to cover the given list of {@link Tile}s. 
	 * 
	 * @param tiles
	 * @return
	 */
	public static RectF bboxSpan(List<Tile> tiles){
		// Maxima start at 0, so indices are taken as non-negative. Pass a non-empty list, since an
		// empty one leaves the minima at Long.MAX_VALUE.
		long tileXMin = Long.MAX_VALUE, tileXMax = 0,tileYMin = Long.MAX_VALUE, tileYMax = 0;
		
		for (Tile tile:tiles){
			if (tileXMin > tile.tileX){
				tileXMin = tile.tileX;
			}
			if (tileXMax < tile.tileX){
				tileXMax = tile.tileX;
			}
			if (tileYMin > tile.tileY){
				tileYMin = tile.tileY;
			}
			if (tileYMax < tile.tileY){
				tileYMax = tile.tileY;
			}			
		}
		return createBBOX(tileXMin, tileXMax + 1, tileYMin, tileYMax + 1);
	}

	/**
	 * Creates a bounding box representing the given parameter. 
	 * 
	 * @param tileX1
	 * @param tileX2
	 * @param tileY1
	 * @param tileY2
	 * @return
	 */
	public static RectF createBBOX(long tileX1, long tileX2, long tileY1, long tileY2){
		return new RectF((float) MercatorProjection.tileXToLongitude(tileX1, Settings.getTileZoomLevel()), (float) MercatorProjection.tileYToLatitude(tileY1, Settings.getTileZoomLevel()), (float) MercatorProjection.tileXToLongitude(tileX2, Settings.getTileZoomLevel()), (float) MercatorProjection.tileYToLatitude(tileY2, Settings.getTileZoomLevel()));
	}

	public boolean isDubious() {
		return isDubious;
	}

	public void setDubious(boolean isDubious) {
		this.isDubious = isDubious;
	}
}
