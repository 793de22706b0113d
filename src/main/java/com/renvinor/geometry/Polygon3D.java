package com.renvinor.geometry;

import com.renvinor.components.Envelope;
import com.renvinor.components.MapPos;
import com.renvinor.components.Point3D;
import com.renvinor.components.Vector;
import com.renvinor.components.Vector3D;
import com.renvinor.projections.Projection;
import com.renvinor.renderprojections.RenderProjection;
import com.renvinor.style.Polygon3DStyle;
import com.renvinor.style.StyleSet;
import com.renvinor.ui.Label;
import com.renvinor.utils.Const;
import com.renvinor.utils.GeomUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Class for presenting a prism polygon (polygon extended by defined height) on the map.
 * The polygon can have holes.
 */
public class Polygon3D extends VectorElement {
    /**
     * Each ring segment becomes one wall quad, drawn as two triangles of three vertices each.
     */
    protected static final int VERTICES_PER_SIDE = 6;

    protected List<MapPos> mapPoses;
    protected List<List<MapPos>> mapPosesHoles;
    protected float height;

    /**
     * Creates vector polygon using the specified vertices list, list of hole vertices list, label, style and optional user data.
     * @param mapPoses The vertices list of polygon.
     * @param mapPosesHoles The list of hole vertices list.
     * @param height The height of polygon.
     * @param label The label of polygon (may be null).
     * @param polygonStyle The style to use.
     * @param userData Optional custom user data. May be null.
     */
    public Polygon3D(List<MapPos> mapPoses, List<List<MapPos>> mapPosesHoles, float height, Label label, Polygon3DStyle polygonStyle, Object userData) {
        this(mapPoses, mapPosesHoles, height, label, new StyleSet<Polygon3DStyle>(polygonStyle), userData);
    }

    /**
     * Creates vector polygon using the specified vertices list, list of hole vertices list, label, style-set and optional user data.
     * @param mapPoses The vertices list of polygon.
     * @param mapPosesHoles The list of hole vertices list.
     * @param height The height of polygon.
     * @param label The label of polygon (may be null).
     * @param styles The style-set to use.
     * @param userData Optional custom user data. May be null.
     */
    public Polygon3D(List<MapPos> mapPoses, List<List<MapPos>> mapPosesHoles, float height, Label label, StyleSet<Polygon3DStyle> styles, Object userData) {
        super(label, styles, userData);

        // A ring needs at least three vertices to enclose an area, so shorter lists are rejected
        // before anything is stored.
        if (mapPoses.size() < 3) {
            throw new RuntimeException("Polygon3D requires at least 3 vertices!");
        }
        // The vertices are copied, so later changes to the caller's list do not reach this
        // element.
        this.mapPoses = new ArrayList<MapPos>(mapPoses);

        // A null hole list stays null. Otherwise every ring is copied as well, not only the outer
        // list.
        if (mapPosesHoles != null) {
            List<List<MapPos>> mapPosesHolesCopy = new LinkedList<List<MapPos>>();            
            for (List<MapPos> ring : mapPosesHoles) {
                mapPosesHolesCopy.add(new ArrayList<MapPos>(ring));
            }
            this.mapPosesHoles = mapPosesHolesCopy;
        }
        this.height = height;
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    @Override
    public StyleSet<Polygon3DStyle> getStyleSet() {
        return (StyleSet<Polygon3DStyle>) styleSet;
    }

    /**
     * Set vector polygon style. If style is different to current style, element is redrawn.
     * @param style The style to set.
     */
    public void setStyle(Polygon3DStyle style) {
        setStyleSet(new StyleSet<Polygon3DStyle>(style));
    }

    /**
     * Set vector polygon style-set. If style-set is different to current style-set, element is redrawn.
     * @param styles Style-set to set.
     */
    public void setStyleSet(StyleSet<Polygon3DStyle> styles) {
        if (!styles.equals(styleSet)) {
            styleSet = styles;
            notifyElementChanged();
        }
    }

    /**
     * Getter to return the list of polygon vertices.
     * @return The polygon's vertices list.
     */
    public List<MapPos> getVertexList(){
        return Collections.unmodifiableList(mapPoses);
    }

    /**
     * Setter to set the list of polygon vertices.
     * @param mapPoses The new list of vertices to set.
     */
    public void setVertexList(List<MapPos> mapPoses){
        if (mapPoses.size() < 3) {
            throw new RuntimeException("Polygon3D requires at least 3 vertices!");
        }
        
        // Lists are compared by content, so an equal list neither replaces the stored copy nor
        // triggers a redraw.
        if (!mapPoses.equals(this.mapPoses)) {
            this.mapPoses = new ArrayList<MapPos>(mapPoses);
            notifyElementChanged();
        }
    }

    /**
     * Getter to return the list of list of hole vertices of polygon (internal holes).
     * @return The list of list of hole vertices.
     */
    public List<List<MapPos>> getHolePolygonList(){
        // Returns null when there are no holes. Otherwise it returns read-only views of the stored
        // rings, so they follow any later setHolePolygonList call.
        List<List<MapPos>> mapPosesHolesCopy = null;
        if (mapPosesHoles != null) {
            mapPosesHolesCopy = new ArrayList<List<MapPos>>();
            for (List<MapPos> mapPosesList : mapPosesHoles) {
                mapPosesHolesCopy.add(Collections.unmodifiableList(mapPosesList));
            }
            mapPosesHolesCopy = Collections.unmodifiableList(mapPosesHolesCopy);
        }

        return mapPosesHolesCopy;
    }

    /**
     * Setter to set the list of list of hole vertices (in current map projection).
     * As polygon may have internal holes in it (areas that are drawn 'transparent'), it is possible to specify these as list of (list of hole vertices).
     * Specified list of vertices is connected and drawn.
     * @param mapPosesHoles The list of hole list to set.
     */
    public void setHolePolygonList(List<List<MapPos>> mapPosesHoles){
        // Two null lists count as the same. A null and a non-null list always count as different.
        // Two non-null lists are compared by content.
        boolean samePoses = (mapPosesHoles == this.mapPosesHoles);
        if (mapPosesHoles != null) {
            samePoses = (this.mapPosesHoles != null && mapPosesHoles.equals(this.mapPosesHoles));
        }
        if (!samePoses) {
            if (mapPosesHoles != null) {
                List<List<MapPos>> mapPosesHolesCopy = new LinkedList<List<MapPos>>();            
                for (List<MapPos> ring : mapPosesHoles) {
                    mapPosesHolesCopy.add(new ArrayList<MapPos>(ring));
                }
                this.mapPosesHoles = mapPosesHolesCopy;
            } else {
                this.mapPosesHoles = null;
            }
            notifyElementChanged();
        }
    }



    /**
     * Getter to return the height of the polygon.
     * @return The height.
     */
    public float getHeight() {
        return height;
    }

    /**
     * Setter to set the height of the polygon.
     * @param height The height to set.
     */
    public void setHeight(float height) {
        if(height != this.height){
            this.height = height;
            notifyElementChanged();
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public Polygon3DInternalState getInternalState() {
        return (Polygon3DInternalState) internalState;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void calculateInternalState() {
        // Needs the element to be attached to a layer, because both projections are read from it.
        Projection proj = layer.getProjection();
        RenderProjection renderProj = layer.getRenderProjection();

        // Convert exterior vertices to internal coordinates
        ArrayList<MapPos> mapPosList = new ArrayList<MapPos>();
        Line.convertToInternal(proj, mapPoses, mapPosList);

        // Collect edge info of the exterior ring
        ArrayList<Line.EdgeInfo> cutEdges = new ArrayList<Line.EdgeInfo>();
        Line.calculateEdges(renderProj, mapPosList, cutEdges, true);

        // Create hole-list of map-pos-list
        List<ArrayList<MapPos>> mapPosListHoles = new ArrayList<ArrayList<MapPos>>();
        if (mapPosesHoles != null) {
            for (List<MapPos> mapPosesHole : mapPosesHoles) {
                ArrayList<MapPos> mapPosListHole = new ArrayList<MapPos>();
                Line.convertToInternal(proj, mapPosesHole, mapPosListHole);
                Line.calculateEdges(renderProj, mapPosListHole, cutEdges, true);

                mapPosListHoles.add(mapPosListHole);
            }
        }

        // Calculate polygon points using tesselation
        ArrayList<Point3D> pointList = new ArrayList<Point3D>();
        // The triangulated top cap fills the first pointList.size() vertex slots. The wall
        // vertices follow after it.
        Polygon.triangulate(renderProj, mapPosList, mapPosListHoles, pointList);

        // Calculate origin position using vertex-locations as reference
        Point3D origin = Polygon.calculateOrigin(pointList);

        // Calculate lines using tesselation
        List<List<Point3D>> pointPathList = new ArrayList<List<Point3D>>();
        // Each tessellated ring point starts exactly one wall segment, including the segment that
        // closes the ring. This count therefore sizes the wall part of the buffers.
        int pathsPointCount = 0;

        // Create vertex list for exterior path
        List<Point3D> pointList1 = new ArrayList<Point3D>();
        tesselateRing(renderProj, mapPosList, pointList1);
        pointPathList.add(pointList1);
        pathsPointCount += pointList1.size();

        // Create vertex lists for interior paths
        for (List<MapPos> mapPosHoles : mapPosListHoles) {
            List<Point3D> pointList2 = new ArrayList<Point3D>();
            tesselateRing(renderProj, mapPosHoles, pointList2);
            pointPathList.add(pointList2);
            pathsPointCount += pointList2.size();
        }

        // The light direction is expressed in the local frame at the origin, so it matches the
        // frame the normals are built in.
        Vector3D light = GeomUtils.transform(Const.LIGHT_DIR, renderProj.getLocalFrameMatrix(origin));

        // Layout is cap vertices first, then 6 per ring point. A square whose cap triangulates to
        // 6 points and whose ring tessellates to 4 points gives 6 + 6*4 = 30 vertices, which is 90
        // floats.
        float[] vertices = new float[3 * (pointList.size() + VERTICES_PER_SIDE * pathsPointCount)];
        float[] colors = new float[3 * (pointList.size() + VERTICES_PER_SIDE * pathsPointCount)];

        // Create sides for all polygon
        int sideIndex = pointList.size();
        for (int pointListIndex = 0; pointListIndex < pointPathList.size(); pointListIndex++) {
            List<Point3D> points = pointPathList.get(pointListIndex);

            // Sums the turn of each corner, measured against the surface normal. The sign of the
            // total gives the ring's winding, and it must be computed before any walls are
            // emitted.
            double areaSum = 0;
            for (int i = 0; i < points.size(); i++) {
                Point3D p1 = points.get(i);
                Point3D p2 = points.get((i + 1) % points.size());
                Point3D p3 = points.get((i + 2) % points.size());
                Vector3D v1 = new Vector3D(p1, p2);
                Vector3D v2 = new Vector3D(p2, p3);
                Vector3D n = Vector3D.crossProduct(v1, v2);
                areaSum += Vector3D.dotProduct(renderProj.getNormal(p2), n);
            }

            // Exterior and hole rings are expected to have opposite winding
            int windingSign = (pointListIndex > 0 ? -1 : 1);
            // When a ring winds against its expected direction, the two segment endpoints are
            // swapped. This keeps every wall triangle in the same winding as the others.
            boolean flipped = windingSign * areaSum < 0;
            Point3D prevVertice = null;
            Point3D firstVertice = null;


            // The loop runs size + 1 times. The first pass only records a previous vertex and the
            // last pass reuses the first vertex. That yields exactly points.size() segments,
            // matching the buffer allocation.
            for (int index = 0; index <= points.size(); index++) {
                Point3D vertice = null;
                if (index < points.size()) {
                    vertice = points.get(index);
                    if (firstVertice == null) {
                        firstVertice = vertice;
                    }
                } else {
                    vertice = firstVertice; // close the shape
                }

                if (prevVertice != null) {
                    Point3D p1 = (flipped ? prevVertice : vertice);
                    Point3D p2 = (flipped ? vertice : prevVertice);

                    double[] matrixP1 = renderProj.getLocalFrameMatrix(p1);
                    // Elements 8 to 10 of the local frame matrix are used as the up direction.
                    // Walls are extruded along it by height.
                    double n1x = matrixP1[8], n1y = matrixP1[9], n1z = matrixP1[10];
                    double[] matrixP2 = renderProj.getLocalFrameMatrix(p2);
                    double n2x = matrixP2[8], n2y = matrixP2[9], n2z = matrixP2[10];

                    // The two triangles are (top p1, bottom p2, bottom p1) and (top p2, bottom p2,
                    // top p1).
                    vertices[3 * sideIndex] = (float) (p1.x + n1x * height - origin.x);
                    vertices[3 * sideIndex + 1] = (float) (p1.y + n1y * height - origin.y);
                    vertices[3 * sideIndex + 2] = (float) (p1.z + n1z * height - origin.z);
                    sideIndex++;
                    vertices[3 * sideIndex] = (float) (p2.x - origin.x);
                    vertices[3 * sideIndex + 1] = (float) (p2.y - origin.y);
                    vertices[3 * sideIndex + 2] = (float) (p2.z - origin.z);
                    sideIndex++;
                    vertices[3 * sideIndex] = (float) (p1.x - origin.x);
                    vertices[3 * sideIndex + 1] = (float) (p1.y - origin.y);
                    vertices[3 * sideIndex + 2] = (float) (p1.z - origin.z);
                    sideIndex++;
                    vertices[3 * sideIndex] = (float) (p2.x + n2x * height - origin.x);
                    vertices[3 * sideIndex + 1] = (float) (p2.y + n2y * height - origin.y);
                    vertices[3 * sideIndex + 2] = (float) (p2.z + n2z * height - origin.z);
                    sideIndex++;
                    vertices[3 * sideIndex] = (float) (p2.x - origin.x);
                    vertices[3 * sideIndex + 1] = (float) (p2.y - origin.y);
                    vertices[3 * sideIndex + 2] = (float) (p2.z - origin.z);
                    sideIndex++;
                    vertices[3 * sideIndex] = (float) (p1.x + n1x * height - origin.x);
                    vertices[3 * sideIndex + 1] = (float) (p1.y + n1y * height - origin.y);
                    vertices[3 * sideIndex + 2] = (float) (p1.z + n1z * height - origin.z);
                    sideIndex++;

                    // Calculate side-intensity
                    Vector3D sideVector = new Vector3D(p2.x - p1.x, p2.y - p1.y, p2.z - p1.z);
                    // The edge crossed with the up direction gives a horizontal wall normal. It is
                    // normalised so the lighting value stays within its intended range.
                    Vector3D sideNormal = Vector3D.crossProduct(sideVector, new Vector3D(n1x, n1y, n1z));
                    sideNormal = sideNormal.getNormalized();
                    float intensity = calculateLighting(sideNormal, light);

                    // Set vertex colors
                    for (int i = 3 * (sideIndex - VERTICES_PER_SIDE); i < 3 * sideIndex; i += 3) {
                        colors[i] = colors[i + 1] = colors[i + 2] = intensity;
                    }
                }
                prevVertice = vertice;
            }
        }

        // Create polygon faces
        for (int pointIndex = 0; pointIndex < pointList.size(); pointIndex++) {
            Point3D point = pointList.get(pointIndex);

            double[] matrix = renderProj.getLocalFrameMatrix(point);
            double nx = matrix[8], ny = matrix[9], nz = matrix[10];

            // Cap vertices are the triangulated ground points raised by height along the local up
            // direction.
            vertices[3 * pointIndex + 0] = (float) (point.x + nx * height - origin.x);
            vertices[3 * pointIndex + 1] = (float) (point.y + ny * height - origin.y);
            vertices[3 * pointIndex + 2] = (float) (point.z + nz * height - origin.z);

            Vector3D up = new Vector3D(nx, ny, nz);
            float intensity = calculateLighting(up, light);
            colors[3 * pointIndex + 0] = colors[3 * pointIndex + 1] = colors[3 * pointIndex + 2] = intensity;
        }

        // Calculate internal state
        setInternalState(new Polygon3DInternalState(origin, vertices, colors, getInternalEnvelope()));
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public Envelope getInternalEnvelope() {
        RenderProjection renderProj = layer.getRenderProjection();
        if (renderProj == null) {
            return null;
        }

        // The extra slot leaves room for a closing point without the list having to grow.
        List<MapPos> mapPosList = new ArrayList<MapPos>(mapPoses.size() + 1);
        Line.convertToInternal(layer.getProjection(), mapPoses, mapPosList);        
        return Line.calculateEnvelope(renderProj, mapPosList, true);
    }


    /**
     * Tesselate a closed ring into render-projection points.
     * @param renderProj Current render projection
     * @param path Path along which tesselation is performed
     * @param pointList Result of tesselation
     */
    static void tesselateRing(RenderProjection renderProj, List<MapPos> path, List<Point3D> pointList) {
        // An empty ring adds no points. The first segment starts at the last vertex, so the
        // closing edge comes first.
        if (!path.isEmpty()) {
            Point3D prev = renderProj.project(path.get(path.size() - 1));
            for (MapPos mapPos : path) {
                // Transform map-pos to display location
                Point3D current = renderProj.project(mapPos);

                // Subdivide the segment; its end point is added by the next segment
                renderProj.tesselateLine(prev, current, pointList);
                // Dropping each segment's final point stores every ring vertex once and leaves no
                // repeated closing point.
                pointList.remove(pointList.size() - 1);

                prev = current;
            }
        }
    }

    /**
     * Calculate intensity value of a normal vector using the default light direction.
     * @param normal Normal vector.
     * @return Calculated intensity.
     * @deprecated Replaced by {@link #calculateLighting(Vector3D, Vector3D)}
     */
    @Deprecated
    protected float calculateIntensity(Vector normal) {
        Vector3D normal3D = new Vector3D(normal.x, normal.y, normal.z);
        return calculateLighting(normal3D, Const.LIGHT_DIR);
    }

    private float calculateLighting(Vector3D normal, Vector3D light) {
        // Maps the dot product range -1..1 onto intensity 1.0..0.45. A normal facing against the
        // light (dot -1) gives 1.0, a perpendicular normal gives 0.725, and one along the light
        // gives 0.45.
        return ((float) (-Vector3D.dotProduct(normal, light)) * 0.5f + 0.5f) * 0.55f + 0.45f;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public Point3D calculateInternalClickPos(Point3D baseClickPos) {
        Polygon3DInternalState internalState = getInternalState();
        if (internalState == null) {
            return null;
        }
        // Returns null until the internal state exists. Without a base click position, the polygon
        // origin is used.
        return baseClickPos != null ? baseClickPos : internalState.origin;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return "Polygon3D [mapPoses=" + mapPoses + ", mapPosesHoles=" + mapPosesHoles + "]";
    }


    /**
     * Internal state of the polygon.
     */
    public static class Polygon3DInternalState extends InternalState {
        public final Point3D origin;

        public final float[] vertices;

        public final float[] colors;


        /**
         * Creates new internal state using the specified parameters.
         * @param calcOrigin Origin of polygon points.
         * @param vertices The vertices of the polygon.
         * @param colors The vertex colors of polygon.
         * @param calcEnvelope Polygon envelope.
         */
        public Polygon3DInternalState(Point3D calcOrigin, float[] vertices, float[] colors, Envelope calcEnvelope) {
            super(calcEnvelope);
            this.origin = calcOrigin;
            this.vertices = vertices;
            this.colors = colors;
        }

        /**
         * Creates new internal state using the specified parameters. The label origin is ignored.
         * @deprecated Replaced by {@link #Polygon3DInternalState(Point3D, float[], float[], Envelope)}
         */
        @Deprecated
        public Polygon3DInternalState(MapPos calcLabelOrigin, MapPos calcOrigin, float[] vertices, float[] colors, Envelope calcEnvelope) {
            // The label origin is ignored, and the map position is copied into a Point3D.
            this(new Point3D(calcOrigin.x, calcOrigin.y, calcOrigin.z), vertices, colors, calcEnvelope);
        }
    }
}
