// Stand-in for the map SDK (com.renvinor): the limits of the map's camera.
package com.renvinor.components;

public class Constraints {
    private boolean rotatable = true;
    private final Range zoomRange = new Range(0, 24);
    private final Range tiltRange = new Range(30, 90);

    public void setRotatable(boolean rotatable) {
        this.rotatable = rotatable;
    }

    public boolean isRotatable() {
        return rotatable;
    }

    public Range getZoomRange() {
        return zoomRange;
    }

    public Range getTiltRange() {
        return tiltRange;
    }
}
