// Stand-in for the map SDK (com.renvinor): a point geometry.
package com.renvinor.geometry;

import com.renvinor.components.Envelope;
import com.renvinor.components.MapPos;
import com.renvinor.style.PointStyle;
import com.renvinor.style.StyleSet;
import com.renvinor.ui.Label;

public class Point extends Geometry {
    private final MapPos mapPos;

    public Point(MapPos mapPos, Label label, PointStyle pointStyle, Object userData) {
        super(label, new StyleSet<PointStyle>(pointStyle), userData);
        this.mapPos = mapPos;
    }

    @Override
    public Envelope getInternalEnvelope() {
        return pointEnvelope(mapPos);
    }
}
