// Stand-in for the map SDK (com.renvinor): a line geometry with its vertices in order, and the line helpers polygons use.
package com.renvinor.geometry;

import com.renvinor.components.Envelope;
import com.renvinor.components.MapPos;
import com.renvinor.components.Point3D;
import com.renvinor.layers.Layer;
import com.renvinor.projections.Projection;
import com.renvinor.renderprojections.RenderProjection;
import com.renvinor.style.LineStyle;
import com.renvinor.style.StyleSet;
import com.renvinor.ui.Label;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Line extends Geometry {
    private final List<MapPos> mapPoses;

    public Line(List<MapPos> mapPoses, Label label, StyleSet<LineStyle> styles, Object userData) {
        super(label, styles, userData);
        this.mapPoses = new ArrayList<MapPos>(mapPoses);
    }

    @SuppressWarnings("unchecked")
    @Override
    public StyleSet<LineStyle> getStyleSet() {
        return (StyleSet<LineStyle>) styleSet;
    }

    public List<MapPos> getVertexList() {
        return Collections.unmodifiableList(mapPoses);
    }

    @Override
    public Envelope getInternalEnvelope() {
        return internalEnvelope(layer, mapPoses);
    }

    static Envelope internalEnvelope(Layer layer, List<MapPos> mapPoses) {
        List<MapPos> internal = new ArrayList<MapPos>();
        convertToInternal(layer.getProjection(), mapPoses, internal);
        return calculateEnvelope(layer.getRenderProjection(), internal, false);
    }

    public static void convertToInternal(Projection projection, List<MapPos> mapPoses, List<MapPos> out) {
        for (MapPos mapPos : mapPoses) {
            out.add(projection.toInternal(mapPos));
        }
    }

    /** One edge a segment, with the closing one for a closed ring. */
    public static void calculateEdges(RenderProjection renderProjection, List<MapPos> internalPoses, List<EdgeInfo> out, boolean closed) {
        int count = closed ? internalPoses.size() : internalPoses.size() - 1;
        for (int i = 0; i < count; i++) {
            out.add(new EdgeInfo(renderProjection.project(internalPoses.get(i)),
                    renderProjection.project(internalPoses.get((i + 1) % internalPoses.size()))));
        }
    }

    /** On the flat surface the envelope of the internal points, closed or not. */
    public static Envelope calculateEnvelope(RenderProjection renderProjection, List<MapPos> internalPoses, boolean closed) {
        double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (MapPos p : internalPoses) {
            minX = Math.min(minX, p.x);
            minY = Math.min(minY, p.y);
            maxX = Math.max(maxX, p.x);
            maxY = Math.max(maxY, p.y);
        }
        return new Envelope(minX, maxX, minY, maxY);
    }

    public static class EdgeInfo {
        public final Point3D from;
        public final Point3D to;

        public EdgeInfo(Point3D from, Point3D to) {
            this.from = from;
            this.to = to;
        }
    }
}
