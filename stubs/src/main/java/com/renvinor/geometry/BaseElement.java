// Stand-in for the map SDK (com.renvinor): an element a billboard stands on.
package com.renvinor.geometry;

import com.renvinor.projections.Projection;
import com.renvinor.renderprojections.RenderProjection;

public interface BaseElement {
    void calculateInternalState(Projection projection, RenderProjection renderProjection);
}
