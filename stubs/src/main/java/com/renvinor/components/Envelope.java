// Stand-in for the map SDK (com.renvinor): an axis-aligned box in internal map coordinates.
package com.renvinor.components;

public class Envelope {
    private final double minX;
    private final double maxX;
    private final double minY;
    private final double maxY;

    public Envelope(double minX, double maxX, double minY, double maxY) {
        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;
    }

    /** The envelope of one point. */
    public Envelope(double x, double y) {
        this(x, x, y, y);
    }

    public double getMinX() {
        return minX;
    }

    public double getMaxX() {
        return maxX;
    }

    public double getMinY() {
        return minY;
    }

    public double getMaxY() {
        return maxY;
    }

    public boolean intersects(Envelope e) {
        return e.minX <= maxX && e.maxX >= minX && e.minY <= maxY && e.maxY >= minY;
    }
}
