/*
 * Callbacks for a tile: when its loading starts and when its data is ready.
 */
package at.velrelia.mobile.editing.tiles.model;

import at.velrelia.geodata.Tile;

public interface TileDataListener {

	void onTileLoadingStarted(Tile tile);
	
	void onTileReady(TileData data);
	
}
