// Stand-in for the map SDK (com.renvinor): a polygon geometry, and polygon triangulation handed on to JTS.
package com.renvinor.geometry;

import com.renvinor.components.Envelope;
import com.renvinor.components.MapPos;
import com.renvinor.components.Point3D;
import com.renvinor.renderprojections.RenderProjection;
import com.renvinor.style.PolygonStyle;
import com.renvinor.style.StyleSet;
import com.renvinor.ui.Label;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.triangulate.ConformingDelaunayTriangulationBuilder;

import java.util.ArrayList;
import java.util.List;

public class Polygon extends Geometry {
    private final List<MapPos> mapPoses;

    public Polygon(List<MapPos> mapPoses, Label label, StyleSet<PolygonStyle> styles, Object userData) {
        super(label, styles, userData);
        this.mapPoses = new ArrayList<MapPos>(mapPoses);
    }

    @Override
    public Envelope getInternalEnvelope() {
        return Line.internalEnvelope(layer, mapPoses);
    }

    /** Triangles covering the ring less its holes, three points each. */
    public static void triangulate(RenderProjection renderProjection, List<MapPos> ring, List<? extends List<MapPos>> holes, List<Point3D> out) {
        GeometryFactory factory = new GeometryFactory();
        LinearRing[] holeRings = new LinearRing[holes.size()];
        for (int i = 0; i < holeRings.length; i++) {
            holeRings[i] = linearRing(factory, holes.get(i));
        }
        com.vividsolutions.jts.geom.Polygon polygon = factory.createPolygon(linearRing(factory, ring), holeRings);
        ConformingDelaunayTriangulationBuilder builder = new ConformingDelaunayTriangulationBuilder();
        builder.setSites(polygon);
        builder.setConstraints(polygon);
        com.vividsolutions.jts.geom.Geometry triangles = builder.getTriangles(factory);
        for (int i = 0; i < triangles.getNumGeometries(); i++) {
            com.vividsolutions.jts.geom.Geometry triangle = triangles.getGeometryN(i);
            if (polygon.contains(triangle.getInteriorPoint())) {
                Coordinate[] c = triangle.getCoordinates();
                for (int k = 0; k < 3; k++) {
                    out.add(renderProjection.project(new MapPos(c[k].x, c[k].y)));
                }
            }
        }
    }

    private static LinearRing linearRing(GeometryFactory factory, List<MapPos> poses) {
        List<Coordinate> coords = new ArrayList<Coordinate>();
        for (MapPos p : poses) {
            coords.add(new Coordinate(p.x, p.y));
        }
        if (!coords.get(0).equals2D(coords.get(coords.size() - 1))) {
            coords.add(coords.get(0));
        }
        return factory.createLinearRing(coords.toArray(new Coordinate[coords.size()]));
    }

    /** The mean of the points. */
    public static Point3D calculateOrigin(List<Point3D> points) {
        double x = 0, y = 0, z = 0;
        for (Point3D p : points) {
            x += p.x;
            y += p.y;
            z += p.z;
        }
        int n = Math.max(1, points.size());
        return new Point3D(x / n, y / n, z / n);
    }
}
