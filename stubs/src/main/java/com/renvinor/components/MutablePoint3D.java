// Stand-in for the map SDK (com.renvinor): a render-space point that is overwritten in place.
package com.renvinor.components;

public class MutablePoint3D {
    public double x;
    public double y;
    public double z;

    public void setCoords(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
