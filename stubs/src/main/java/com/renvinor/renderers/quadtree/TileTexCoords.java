// Stand-in for the map SDK (com.renvinor): the part of a tile texture a (descendant) tile is drawn with.
package com.renvinor.renderers.quadtree;

import com.renvinor.projections.Projection;

public class TileTexCoords {
    public final float texOffsetX;
    public final float texOffsetY;
    public final float texScale;

    public TileTexCoords() {
        this(0, 0, 1);
    }

    private TileTexCoords(float texOffsetX, float texOffsetY, float texScale) {
        this.texOffsetX = texOffsetX;
        this.texOffsetY = texOffsetY;
        this.texScale = texScale;
    }

    /** The quarter of a child (see Tile2); texture rows run downwards, so upper children keep the offset. */
    public TileTexCoords getChild(int childIndex) {
        float half = texScale / 2;
        return new TileTexCoords(texOffsetX + (childIndex & 1) * half, texOffsetY + (1 - (childIndex >> 1)) * half, half);
    }

    /** Grid cells per tile side, so that no cell spans more than a sixteenth of the world. */
    public static int getSplitCount(Projection projection, int zoom, int axis) {
        return Math.max(1, 16 >> Math.min(zoom, 4));
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TileTexCoords)) {
            return false;
        }
        TileTexCoords that = (TileTexCoords) o;
        return texOffsetX == that.texOffsetX && texOffsetY == that.texOffsetY && texScale == that.texScale;
    }

    @Override
    public int hashCode() {
        return Float.floatToIntBits(texOffsetX) * 31 + Float.floatToIntBits(texOffsetY) * 17 + Float.floatToIntBits(texScale);
    }
}
