// Stand-in for the map SDK (com.renvinor): a raster tile asked of a data source, with its bounds in the source's projection.
package com.renvinor.components;

public class MapTile {
    public final int x;
    public final int y;
    public final int zoom;
    public final Bounds bounds;

    public MapTile(int x, int y, int zoom, Bounds bounds) {
        this.x = x;
        this.y = y;
        this.zoom = zoom;
        this.bounds = bounds;
    }
}
