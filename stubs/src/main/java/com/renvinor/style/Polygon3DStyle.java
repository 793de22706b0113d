// Stand-in for the map SDK (com.renvinor): a prism polygon's colour.
package com.renvinor.style;

public class Polygon3DStyle extends Style {
    protected Polygon3DStyle(Builder<?> builder) {
        super(builder);
    }
}
