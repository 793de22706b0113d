// Stand-in for the map SDK (com.renvinor): the flat render projection; internal map coordinates are render space, up is +z.
package com.renvinor.renderprojections;

import com.renvinor.components.MapPos;
import com.renvinor.components.MutableMapPos;
import com.renvinor.components.MutablePoint3D;
import com.renvinor.components.MutableVector3D;
import com.renvinor.components.Point3D;
import com.renvinor.components.Vector3D;
import com.renvinor.utils.Matrix;

import java.util.List;

public class RenderProjection {
    public Point3D project(MapPos mapPos) {
        return new Point3D(mapPos.x, mapPos.y, mapPos.z);
    }

    public void project(double x, double y, double z, MutablePoint3D out) {
        out.setCoords(x, y, z);
    }

    public void unproject(double x, double y, double z, MutableMapPos out) {
        out.setCoords(x, y, z);
    }

    /** Column-major 4x4 frame at the point: unit axes, z up, origin at the point. */
    public double[] getLocalFrameMatrix(Point3D point) {
        double[] m = new double[16];
        Matrix.setTranslateM(m, point.x, point.y, point.z);
        return m;
    }

    public Vector3D getNormal(Point3D point) {
        return new Vector3D(0, 0, 1);
    }

    public void setNormal(double x, double y, double z, MutableVector3D out) {
        out.setCoords(0, 0, 1);
    }

    /** A straight segment stays straight on a plane: both end points are added. */
    public void tesselateLine(Point3D from, Point3D to, List<Point3D> out) {
        out.add(from);
        out.add(to);
    }

    public double getDistance(Point3D a, Point3D b) {
        return new Vector3D(a, b).getLength();
    }

    /** Moves by the share d of the way from one point to the other. */
    public double[] getTranslateMatrix(Point3D from, Point3D to, double d) {
        double[] m = new double[16];
        Matrix.setTranslateM(m, (to.x - from.x) * d, (to.y - from.y) * d, (to.z - from.z) * d);
        return m;
    }
}
