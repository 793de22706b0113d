// Stand-in for the map SDK (com.renvinor): a WMS tile source; it builds each tile's GetMap URL but fetches nothing.
package com.renvinor.datasources.raster;

import com.renvinor.components.MapTile;
import com.renvinor.components.TileBitmap;
import com.renvinor.projections.Projection;

public class WMSRasterDataSource extends RasterDataSource {
    private final String baseUrl;
    private final String style;
    private final String layers;
    private final String format;
    private int tileSize = 256;

    public WMSRasterDataSource(Projection projection, int minZoom, int maxZoom, String baseUrl, String style, String layers, String format) {
        super(projection, minZoom, maxZoom);
        this.baseUrl = baseUrl;
        this.style = style;
        this.layers = layers;
        this.format = format;
    }

    public void setTileSize(int tileSize) {
        this.tileSize = tileSize;
    }

    /** Nothing is fetched: the URL is built and no tile comes back. */
    @Override
    public TileBitmap loadTile(MapTile tile) {
        buildTileURL(tile);
        return null;
    }

    protected String buildTileURL(MapTile tile) {
        return baseUrl + "SERVICE=WMS&VERSION=1.1.1&REQUEST=GetMap&LAYERS=" + layers + "&STYLES=" + style
                + "&FORMAT=" + format + "&SRS=" + projection.name() + "&WIDTH=" + tileSize + "&HEIGHT=" + tileSize
                + "&BBOX=" + tile.bounds.left + "," + tile.bounds.bottom + "," + tile.bounds.right + "," + tile.bounds.top;
    }
}
