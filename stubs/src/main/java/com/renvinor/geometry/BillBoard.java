// Stand-in for the map SDK (com.renvinor): an element drawn facing the viewer at one position.
package com.renvinor.geometry;

import com.renvinor.components.Envelope;
import com.renvinor.components.MapPos;
import com.renvinor.components.Point3D;
import com.renvinor.style.MarkerStyle;
import com.renvinor.style.StyleSet;
import com.renvinor.ui.Label;

public abstract class BillBoard extends VectorElement {
    protected MapPos mapPos;
    protected float rotationAngle;
    protected BaseElement baseElement;

    public BillBoard(Label label, MapPos mapPos, StyleSet<?> styleSet, Object userData) {
        super(label, styleSet, userData);
        this.mapPos = mapPos;
    }

    public BillBoard(Label label, BaseElement baseElement, StyleSet<?> styleSet, Object userData) {
        super(label, styleSet, userData);
        this.baseElement = baseElement;
    }

    public void setMapPos(MapPos mapPos) {
        if (!mapPos.equals(this.mapPos)) {
            this.mapPos = mapPos;
            notifyElementChanged();
        }
    }

    public void updateInternalPlacement(MapPos internalReferenceMapPos, float rotationAngle) {
        this.rotationAngle = rotationAngle;
        setMapPos(layer.getProjection().fromInternal(internalReferenceMapPos));
    }

    @Override
    public void calculateInternalState() {
        Point3D pos = layer.getRenderProjection().project(layer.getProjection().toInternal(mapPos));
        setInternalState(new BillBoardInternalState(pos, layer.getRenderProjection().getLocalFrameMatrix(pos), rotationAngle, getInternalEnvelope()));
    }

    @Override
    public Envelope getInternalEnvelope() {
        return pointEnvelope(mapPos);
    }

    public static class BillBoardInternalState extends InternalState {
        public final Point3D pos;
        public final double[] localFrameMatrix;
        public final float rotationAngle;

        public BillBoardInternalState(Point3D pos, double[] localFrameMatrix, float rotationAngle, Envelope envelope) {
            super(envelope);
            this.pos = pos;
            this.localFrameMatrix = localFrameMatrix;
            this.rotationAngle = rotationAngle;
        }

        /** A marker is as wide and high as its style's size. */
        public float getTextureWidth() {
            return activeStyle instanceof MarkerStyle ? ((MarkerStyle) activeStyle).size : 0;
        }

        public float getTextureHeight() {
            return getTextureWidth();
        }
    }
}
