// Stand-in for the map SDK (com.renvinor): a tile's box in render space; on the flat surface the box test alone decides visibility.
package com.renvinor.renderers.quadtree;

import com.renvinor.components.Point3D;
import com.renvinor.components.Vector3D;
import com.renvinor.utils.Frustum;

public class TileBounds {
    private final double minX, minY, minZ, maxX, maxY, maxZ;

    public TileBounds(double minX, double minY, double minZ, double maxX, double maxY, double maxZ,
            Point3D center, Vector3D normal, float surroundAngle) {
        this.minX = minX;
        this.minY = minY;
        this.minZ = minZ;
        this.maxX = maxX;
        this.maxY = maxY;
        this.maxZ = maxZ;
    }

    public boolean isVisible(Frustum frustum, Point3D cameraPos) {
        return frustum.boxVisible(minX, minY, minZ, maxX, maxY, maxZ);
    }
}
