// Stand-in for the map SDK (com.renvinor): a layer of raster tiles from a data source; the tiles the renderer picks are asked of the source.
package com.renvinor.rasterlayers;

import com.renvinor.components.MapTile;
import com.renvinor.datasources.raster.RasterDataSource;
import com.renvinor.layers.Layer;
import com.renvinor.renderers.quadtree.Tile2;
import com.renvinor.renderers.quadtree.TileTexCoords;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Collections;
import java.util.List;

public class RasterLayer extends Layer {
    private final RasterDataSource dataSource;
    private final int id;
    private volatile boolean persistentCaching;
    private volatile boolean memoryCaching;
    private volatile List<TileDrawData> visibleTiles = Collections.emptyList();

    public RasterLayer(RasterDataSource dataSource, int id) {
        super(dataSource.getProjection());
        this.dataSource = dataSource;
        this.id = id;
    }

    public int getMinZoom() {
        return dataSource.getMinZoom();
    }

    public int getMaxZoom() {
        return dataSource.getMaxZoom();
    }

    /** Keeps the full tile ids of different layers apart. */
    public long getTileIdOffset() {
        return ((long) id) << 32;
    }

    public boolean isPersistentCaching() {
        return persistentCaching;
    }

    public void setPersistentCaching(boolean persistentCaching) {
        this.persistentCaching = persistentCaching;
    }

    public boolean isMemoryCaching() {
        return memoryCaching;
    }

    public void setMemoryCaching(boolean memoryCaching) {
        this.memoryCaching = memoryCaching;
    }

    public void fetchTile(Tile2 tile) {
        dataSource.loadTile(new MapTile(tile.x, tile.y, tile.zoom, tile.getBounds()));
    }

    public void setVisibleTiles(List<TileDrawData> visibleTiles) {
        this.visibleTiles = visibleTiles;
    }

    /** Fetches the visible tiles again. */
    public void updateVisibleTiles() {
        for (TileDrawData tile : visibleTiles) {
            fetchTile(tile.tile);
        }
    }

    public static class TileDrawData {
        public final long fullTileId;
        public final Tile2 tile;
        public final TileTexCoords texCoords;
        public final float[] vertices;
        public final float[] normals;
        public final FloatBuffer texCoordBuffer;
        public final ShortBuffer indexBuffer;

        public TileDrawData(long fullTileId, Tile2 tile, TileTexCoords texCoords, float[] vertices, float[] normals,
                FloatBuffer texCoordBuffer, ShortBuffer indexBuffer) {
            this.fullTileId = fullTileId;
            this.tile = tile;
            this.texCoords = texCoords;
            this.vertices = vertices;
            this.normals = normals;
            this.texCoordBuffer = texCoordBuffer;
            this.indexBuffer = indexBuffer;
        }
    }
}
