// Stand-in for the map SDK (com.renvinor): the base of points, lines and polygons.
package com.renvinor.geometry;

import com.renvinor.style.StyleSet;
import com.renvinor.ui.Label;

public abstract class Geometry extends VectorElement {
    public Geometry(Label label, StyleSet<?> styleSet, Object userData) {
        super(label, styleSet, userData);
    }
}
