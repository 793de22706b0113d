// Stand-in for the map SDK (com.renvinor): a map keyed by long ids.
package com.renvinor.utils;

import java.util.HashMap;

public class LongHashMap<V> extends HashMap<Long, V> {
    private static final long serialVersionUID = 1L;
}
