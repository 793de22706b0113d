// Stand-in for the map SDK (com.renvinor): a layer of a map, in its projection; on a map it shares the map's components.
package com.renvinor.layers;

import com.renvinor.components.Components;
import com.renvinor.components.Range;
import com.renvinor.projections.Projection;
import com.renvinor.renderprojections.RenderProjection;

public abstract class Layer {
    protected final Projection projection;
    protected final Range visibleZoomRange = new Range(0, 24);
    private volatile Components components;
    private volatile boolean visible = true;

    protected Layer(Projection projection) {
        this.projection = projection;
    }

    public Projection getProjection() {
        return projection;
    }

    /** Null while the layer is on no map. */
    public RenderProjection getRenderProjection() {
        Components c = components;
        return c != null ? c.renderProjection : null;
    }

    public Components getComponents() {
        return components;
    }

    public void setComponents(Components components) {
        this.components = components;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isInVisibleZoomRange(float zoom) {
        return zoom >= visibleZoomRange.min && zoom <= visibleZoomRange.max;
    }
}
