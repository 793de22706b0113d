// Stand-in for the map SDK (com.renvinor): an element of a vector layer with its style set and the state its layer computes for it.
package com.renvinor.geometry;

import com.renvinor.components.Envelope;
import com.renvinor.components.MapPos;
import com.renvinor.components.Point3D;
import com.renvinor.layers.Layer;
import com.renvinor.style.Style;
import com.renvinor.style.StyleSet;
import com.renvinor.ui.Label;

public abstract class VectorElement {
    public Object userData;

    protected Label label;
    protected StyleSet<?> styleSet;
    protected InternalState internalState;
    protected Layer layer;
    protected boolean visible = true;

    public VectorElement(Label label, StyleSet<?> styleSet, Object userData) {
        this.label = label;
        this.styleSet = styleSet;
        this.userData = userData;
    }

    public Label getLabel() {
        return label;
    }

    public StyleSet<?> getStyleSet() {
        return styleSet;
    }

    public Layer getLayer() {
        return layer;
    }

    /** Set by the vector layer that shows the element, null when taken out of its data source. */
    public void attachToLayer(Layer layer) {
        this.layer = layer;
    }

    /** Recomputes the state of an element on a map, keeping its zoom; an element on no map waits for its layer. */
    public void notifyElementChanged() {
        if (layer != null && layer.getRenderProjection() != null && internalState != null) {
            int zoom = internalState.zoom;
            calculateInternalState();
            setActiveStyle(zoom);
        }
    }

    public InternalState getInternalState() {
        return internalState;
    }

    public void setInternalState(InternalState internalState) {
        this.internalState = internalState;
    }

    public void calculateInternalState() {
        setInternalState(new InternalState(getInternalEnvelope()));
    }

    public abstract Envelope getInternalEnvelope();

    public Point3D calculateInternalClickPos(Point3D baseClickPos) {
        return baseClickPos;
    }

    public void setActiveStyle(int zoom) {
        InternalState state = internalState;
        if (state != null) {
            state.zoom = zoom;
            state.activeStyle = visible ? styleSet.getZoomStyle(zoom) : null;
            state.visible = state.activeStyle != null;
        }
    }

    protected Envelope pointEnvelope(MapPos mapPos) {
        MapPos internal = layer.getProjection().toInternal(mapPos);
        return new Envelope(internal.x, internal.y);
    }

    public static class InternalState {
        public final Envelope envelope;
        public Style activeStyle;
        public int zoom;
        public boolean visible;

        public InternalState(Envelope envelope) {
            this.envelope = envelope;
        }
    }
}
