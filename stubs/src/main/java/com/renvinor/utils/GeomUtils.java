// Stand-in for the map SDK (com.renvinor): applies column-major 4x4 matrices to points (moved) and vectors (not moved).
package com.renvinor.utils;

import com.renvinor.components.Point3D;
import com.renvinor.components.Vector3D;

public final class GeomUtils {
    private GeomUtils() {
    }

    public static Point3D transform(Point3D p, double[] m) {
        return new Point3D(m[0] * p.x + m[4] * p.y + m[8] * p.z + m[12],
                m[1] * p.x + m[5] * p.y + m[9] * p.z + m[13],
                m[2] * p.x + m[6] * p.y + m[10] * p.z + m[14]);
    }

    public static Vector3D transform(Vector3D v, double[] m) {
        return new Vector3D(m[0] * v.x + m[4] * v.y + m[8] * v.z,
                m[1] * v.x + m[5] * v.y + m[9] * v.z,
                m[2] * v.x + m[6] * v.y + m[10] * v.z);
    }
}
