// Stand-in for the map SDK (com.renvinor): a vector that is overwritten in place; it holds what a mutable map position holds.
package com.renvinor.components;

public class MutableVector extends MutableMapPos {
    public double getLength2D() {
        return Math.sqrt(x * x + y * y);
    }
}
