// Stand-in for the map SDK (com.renvinor): a closed range of zoom or tilt values.
package com.renvinor.components;

public class Range {
    public final float min;
    public final float max;

    public Range(float min, float max) {
        this.min = min;
        this.max = max;
    }
}
