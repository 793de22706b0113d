// Stand-in for the map SDK (com.renvinor): a bitmap marker at a position, with its own rotation.
package com.renvinor.geometry;

import com.renvinor.components.MapPos;
import com.renvinor.style.MarkerStyle;
import com.renvinor.style.StyleSet;
import com.renvinor.ui.Label;

public class Marker extends BillBoard {
    public Marker(MapPos mapPos, Label label, MarkerStyle markerStyle, Object userData) {
        this(mapPos, label, new StyleSet<MarkerStyle>(markerStyle), userData);
    }

    public Marker(MapPos mapPos, Label label, StyleSet<MarkerStyle> styles, Object userData) {
        super(label, mapPos, styles, userData);
    }

    public void setStyle(MarkerStyle style) {
        StyleSet<MarkerStyle> styles = new StyleSet<MarkerStyle>(style);
        if (!styles.equals(styleSet)) {
            styleSet = styles;
            notifyElementChanged();
        }
    }

    public void setRotation(float rotation) {
        if (rotation != rotationAngle) {
            rotationAngle = rotation;
            notifyElementChanged();
        }
    }

    public float getRotation() {
        return rotationAngle;
    }
}
