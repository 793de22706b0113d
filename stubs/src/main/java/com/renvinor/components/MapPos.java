// Stand-in for the map SDK (com.renvinor): an immutable map position, compared by value.
package com.renvinor.components;

public class MapPos {
    public final double x;
    public final double y;
    public final double z;

    public MapPos(double x, double y) {
        this(x, y, 0);
    }

    public MapPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public MapPos(MapPos mapPos) {
        this(mapPos.x, mapPos.y, mapPos.z);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MapPos)) {
            return false;
        }
        MapPos that = (MapPos) o;
        return Double.compare(x, that.x) == 0 && Double.compare(y, that.y) == 0 && Double.compare(z, that.z) == 0;
    }

    @Override
    public int hashCode() {
        long h = Double.doubleToLongBits(x) * 31 + Double.doubleToLongBits(y) * 17 + Double.doubleToLongBits(z);
        return (int) (h ^ (h >>> 32));
    }

    @Override
    public String toString() {
        return "MapPos [x=" + x + ", y=" + y + ", z=" + z + "]";
    }
}
