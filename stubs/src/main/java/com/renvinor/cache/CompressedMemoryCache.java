// Stand-in for the map SDK (com.renvinor): the renderer's cache of compressed tiles. The stand-in has no renderer and holds none.
package com.renvinor.cache;

public interface CompressedMemoryCache {
    byte[] get(long tileId);

    void remove(long tileId);
}
