// Stand-in for the map SDK (com.renvinor): a map position that is overwritten in place.
package com.renvinor.components;

public class MutableMapPos {
    public double x;
    public double y;
    public double z;

    public void setCoords(double x, double y) {
        setCoords(x, y, 0);
    }

    public void setCoords(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
