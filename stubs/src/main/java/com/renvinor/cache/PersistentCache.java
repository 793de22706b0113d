// Stand-in for the map SDK (com.renvinor): the renderer's tile cache on disk. The stand-in has no renderer and holds none.
package com.renvinor.cache;

public interface PersistentCache {
    boolean contains(long tileId);
}
