// Stand-in for the map SDK (com.renvinor): an immutable point in render space.
package com.renvinor.components;

public class Point3D {
    public final double x;
    public final double y;
    public final double z;

    public Point3D(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Point3D(MutablePoint3D p) {
        this(p.x, p.y, p.z);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Point3D)) {
            return false;
        }
        Point3D that = (Point3D) o;
        return x == that.x && y == that.y && z == that.z;
    }

    @Override
    public int hashCode() {
        return new MapPos(x, y, z).hashCode();
    }
}
