// Stand-in for the map SDK (com.renvinor): plain longitude/latitude (EPSG:4326).
package com.renvinor.projections;

import com.renvinor.components.Bounds;
import com.renvinor.components.MapPos;

public class EPSG4326 extends Projection {
    @Override
    public MapPos fromWgs84(double lon, double lat) {
        return new MapPos(lon, lat);
    }

    @Override
    public MapPos toWgs84(double x, double y) {
        return new MapPos(x, y);
    }

    @Override
    public String name() {
        return "EPSG:4326";
    }

    @Override
    public Bounds getBounds() {
        return new Bounds(-180, 90, 180, -90);
    }
}
