// Stand-in for the map SDK (com.renvinor): spherical mercator (EPSG:3857, R = 6378137) with its exact inverse.
package com.renvinor.projections;

import com.renvinor.components.Bounds;
import com.renvinor.components.MapPos;

public class EPSG3857 extends Projection {
    private static final double R = 6378137;
    private static final double HALF_WIDTH = Math.PI * R;

    static MapPos mercator(double lon, double lat) {
        return new MapPos(Math.toRadians(lon) * R, Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2)) * R);
    }

    static MapPos inverseMercator(double x, double y) {
        return new MapPos(Math.toDegrees(x / R), Math.toDegrees(2 * Math.atan(Math.exp(y / R)) - Math.PI / 2));
    }

    @Override
    public MapPos fromWgs84(double lon, double lat) {
        return mercator(lon, lat);
    }

    @Override
    public MapPos toWgs84(double x, double y) {
        return inverseMercator(x, y);
    }

    @Override
    public MapPos toInternal(double x, double y) {
        return new MapPos(x, y);
    }

    @Override
    public MapPos fromInternal(double x, double y) {
        return new MapPos(x, y);
    }

    @Override
    public String name() {
        return "EPSG:3857";
    }

    @Override
    public Bounds getBounds() {
        return new Bounds(-HALF_WIDTH, HALF_WIDTH, HALF_WIDTH, -HALF_WIDTH);
    }
}
