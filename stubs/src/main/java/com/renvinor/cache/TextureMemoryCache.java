// Stand-in for the map SDK (com.renvinor): the renderer's texture cache by full tile id (0 = absent). The stand-in has no renderer and holds none.
package com.renvinor.cache;

import android.graphics.Bitmap;

public interface TextureMemoryCache {
    int get(long tileId);

    int getWithoutMod(long tileId);

    void add(long tileId, Bitmap bitmap);
}
