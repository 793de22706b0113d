// Stand-in for the map SDK (com.renvinor): fetches a tile for a raster layer; the stand-in keeps no tile cache, so it asks the layer.
package com.renvinor.tasks;

import com.renvinor.rasterlayers.RasterLayer;
import com.renvinor.renderers.quadtree.Tile2;

public class CacheFetchTileTask implements Runnable {
    private final Tile2 tile;
    private final RasterLayer layer;

    public CacheFetchTileTask(Tile2 tile, RasterLayer layer) {
        this.tile = tile;
        this.layer = layer;
    }

    @Override
    public void run() {
        layer.fetchTile(tile);
    }
}
