// Stand-in for the map SDK (com.renvinor): where a raster layer's tiles come from, in its projection and zoom range.
package com.renvinor.datasources.raster;

import com.renvinor.components.MapTile;
import com.renvinor.components.TileBitmap;
import com.renvinor.projections.Projection;

public abstract class RasterDataSource {
    protected final Projection projection;
    protected final int minZoom;
    protected final int maxZoom;

    protected RasterDataSource(Projection projection, int minZoom, int maxZoom) {
        this.projection = projection;
        this.minZoom = minZoom;
        this.maxZoom = maxZoom;
    }

    public Projection getProjection() {
        return projection;
    }

    public int getMinZoom() {
        return minZoom;
    }

    public int getMaxZoom() {
        return maxZoom;
    }

    public abstract TileBitmap loadTile(MapTile tile);
}
