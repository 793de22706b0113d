// Stand-in for the map SDK (com.renvinor): styles by start zoom; a zoom gets the style of the highest start zoom at or below it.
package com.renvinor.style;

import java.util.Map;
import java.util.TreeMap;

public class StyleSet<T extends Style> {
    private final TreeMap<Integer, T> zoomStyles = new TreeMap<Integer, T>();

    public StyleSet() {
    }

    /** One style from zoom 0 on. */
    public StyleSet(T style) {
        setZoomStyle(0, style);
    }

    public void setZoomStyle(int minZoom, T style) {
        zoomStyles.put(minZoom, style);
    }

    public T getZoomStyle(int zoom) {
        Map.Entry<Integer, T> entry = zoomStyles.floorEntry(zoom);
        return entry != null ? entry.getValue() : null;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StyleSet && ((StyleSet<?>) o).zoomStyles.equals(zoomStyles);
    }

    @Override
    public int hashCode() {
        return zoomStyles.hashCode();
    }
}
