// Stand-in for the map SDK (com.renvinor): the parts of one map. The stand-in has no renderer, so its caches and task pools stay empty.
package com.renvinor.components;

import com.renvinor.MapView;
import com.renvinor.cache.CompressedMemoryCache;
import com.renvinor.cache.PersistentCache;
import com.renvinor.cache.TextureMemoryCache;
import com.renvinor.layers.Layers;
import com.renvinor.renderprojections.RenderProjection;
import com.renvinor.tasks.CancelableThreadPool;

public class Components {
    public final Options options = new Options();
    public final Constraints constraints = new Constraints();
    public final Layers layers = new Layers(this);
    public final RenderProjection renderProjection = new RenderProjection();
    /** The view these components belong to, set by MapView.setComponents. */
    public MapView mapView;

    public TextureMemoryCache textureMemoryCache;
    public CompressedMemoryCache compressedMemoryCache;
    public PersistentCache persistentCache;
    public CancelableThreadPool rasterTaskPool;
    public CancelableThreadPool vectorTaskPool;
    public RetrievingTileSet retrievingTiles;

    /** The tiles being fetched, by full tile id. */
    public interface RetrievingTileSet {
        boolean contains(long tileId);
    }
}
