// Stand-in for the map SDK (com.renvinor): an immutable 3D vector with the products the renderer uses.
package com.renvinor.components;

public class Vector3D {
    public final double x;
    public final double y;
    public final double z;

    public Vector3D(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** The vector from a to b. */
    public Vector3D(Point3D a, Point3D b) {
        this(b.x - a.x, b.y - a.y, b.z - a.z);
    }

    public Vector3D(MutableVector3D v) {
        this(v.x, v.y, v.z);
    }

    public double getLength() {
        return Math.sqrt(x * x + y * y + z * z);
    }

    public Vector3D getNormalized() {
        double length = getLength();
        return new Vector3D(x / length, y / length, z / length);
    }

    public static Vector3D crossProduct(Vector3D a, Vector3D b) {
        return new Vector3D(a.y * b.z - a.z * b.y, a.z * b.x - a.x * b.z, a.x * b.y - a.y * b.x);
    }

    public static double dotProduct(Vector3D a, Vector3D b) {
        return a.x * b.x + a.y * b.y + a.z * b.z;
    }
}
