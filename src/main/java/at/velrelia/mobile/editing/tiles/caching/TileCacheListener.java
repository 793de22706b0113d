/*
 * Receives a tile when its loading starts and when its data is ready.
 */
package at.velrelia.mobile.editing.tiles.caching;

import at.velrelia.geodata.Tile;

public interface TileCacheListener {
	
	void onDataReady(Tile tile);

}
