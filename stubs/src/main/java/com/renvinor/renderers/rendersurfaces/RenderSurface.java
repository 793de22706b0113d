// Stand-in for the map SDK (com.renvinor): the render surface as the cull tasks and gestures see it; a subtype of the tile selector's.
package com.renvinor.renderers.rendersurfaces;

import com.renvinor.components.Envelope;
import com.renvinor.components.Point3D;
import com.renvinor.components.Vector3D;

public interface RenderSurface extends com.renvinor.renderers.surface.RenderSurface {
    double[] calculateIntersections(Point3D origin, Vector3D direction, boolean bothSides);

    Envelope calculateEnvelope(Point3D[] points);

    Object getCullData();

    Point3D transformPoint(Point3D point);
}
