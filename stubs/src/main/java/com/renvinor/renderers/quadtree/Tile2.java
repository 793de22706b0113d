// Stand-in for the map SDK (com.renvinor): a quadtree tile. Child index bit 0 is the right half, bit 1 the upper half; tile rows count upwards.
package com.renvinor.renderers.quadtree;

import com.renvinor.components.Bounds;
import com.renvinor.components.MapPos;
import com.renvinor.renderers.tiles.TileSelector;

public class Tile2 {
    public final TileSelector tileSet;
    public final long id;
    public final int x;
    public final int y;
    public final int zoom;
    public final int childIndex;
    public final double minX, minY, maxX, maxY, centerX, centerY;
    public Tile2 parent;
    public Tile2 child0, child1, child2, child3;
    public TileBounds tileBounds;
    public int splitCountX, splitCountY;
    public float focusDistance;
    public float priority;

    /** A root tile, moved by offset (the wrap-around copies). */
    public Tile2(TileSelector tileSet, MapPos offset, Bounds bounds, int x, int y, long id) {
        this(tileSet, null, 0, x, y, 0, id, bounds.left + offset.x, bounds.bottom + offset.y, bounds.right + offset.x, bounds.top + offset.y);
    }

    public Tile2(TileSelector tileSet, Tile2 parent, int childIndex) {
        this(tileSet, parent, childIndex, 2 * parent.x + (childIndex & 1), 2 * parent.y + (childIndex >> 1), parent.zoom + 1,
                4 * parent.id + 1 + childIndex,
                (childIndex & 1) == 0 ? parent.minX : parent.centerX, (childIndex >> 1) == 0 ? parent.minY : parent.centerY,
                (childIndex & 1) == 0 ? parent.centerX : parent.maxX, (childIndex >> 1) == 0 ? parent.centerY : parent.maxY);
    }

    private Tile2(TileSelector tileSet, Tile2 parent, int childIndex, int x, int y, int zoom, long id,
            double minX, double minY, double maxX, double maxY) {
        this.tileSet = tileSet;
        this.parent = parent;
        this.childIndex = childIndex;
        this.x = x;
        this.y = y;
        this.zoom = zoom;
        this.id = id;
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
        this.centerX = (minX + maxX) / 2;
        this.centerY = (minY + maxY) / 2;
    }

    public int getChildIndex(MapPos mapPos) {
        return (mapPos.x >= centerX ? 1 : 0) | (mapPos.y >= centerY ? 2 : 0);
    }

    public Bounds getBounds() {
        return new Bounds(minX, maxY, maxX, minY);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Tile2 && ((Tile2) o).id == id && ((Tile2) o).tileSet == tileSet
                && ((Tile2) o).minX == minX;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }
}
