// Stand-in for the map SDK (com.renvinor): a map projection. Internal coordinates are spherical mercator metres for every projection, so layers of different projections share one space.
package com.renvinor.projections;

import com.renvinor.components.Bounds;
import com.renvinor.components.MapPos;
import com.renvinor.components.MutableMapPos;

public abstract class Projection {
    public abstract MapPos fromWgs84(double lon, double lat);

    public abstract MapPos toWgs84(double x, double y);

    public abstract String name();

    public abstract Bounds getBounds();

    public MapPos toInternal(double x, double y) {
        MapPos wgs84 = toWgs84(x, y);
        return EPSG3857.mercator(wgs84.x, wgs84.y);
    }

    public MapPos fromInternal(double x, double y) {
        MapPos wgs84 = EPSG3857.inverseMercator(x, y);
        return fromWgs84(wgs84.x, wgs84.y);
    }

    public MapPos toInternal(MapPos mapPos) {
        MapPos p = toInternal(mapPos.x, mapPos.y);
        return new MapPos(p.x, p.y, mapPos.z);
    }

    public MapPos fromInternal(MapPos mapPos) {
        MapPos p = fromInternal(mapPos.x, mapPos.y);
        return new MapPos(p.x, p.y, mapPos.z);
    }

    public void toInternal(double x, double y, double z, MutableMapPos out) {
        MapPos p = toInternal(x, y);
        out.setCoords(p.x, p.y, z);
    }

    public void fromInternal(double x, double y, double z, MutableMapPos out) {
        MapPos p = fromInternal(x, y);
        out.setCoords(p.x, p.y, z);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Projection && ((Projection) o).name().equals(name());
    }

    @Override
    public int hashCode() {
        return name().hashCode();
    }
}
