// Stand-in for the map SDK (com.renvinor): a tile source on a mapsforge map file and render theme; it keeps them and renders nothing.
package com.renvinor.datasources.raster;

import com.renvinor.components.MapTile;
import com.renvinor.components.TileBitmap;
import com.renvinor.projections.Projection;

import org.mapsforge.android.maps.mapgenerator.JobTheme;

public class MapsforgeRasterDataSource extends RasterDataSource {
    public final String mapFile;
    public final JobTheme theme;

    public MapsforgeRasterDataSource(Projection projection, int minZoom, int maxZoom, String mapFile, JobTheme theme) {
        super(projection, minZoom, maxZoom);
        this.mapFile = mapFile;
        this.theme = theme;
    }

    /** Nothing is rendered, so no tile comes back. */
    @Override
    public TileBitmap loadTile(MapTile tile) {
        return null;
    }
}
