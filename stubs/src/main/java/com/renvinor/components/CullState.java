// Stand-in for the map SDK (com.renvinor): what a vector layer is culled against.
package com.renvinor.components;

public class CullState {
    public final Envelope envelope;
    public final CameraState camera;
    public final Object cullData;

    public CullState(Envelope envelope, CameraState camera, Object cullData) {
        this.envelope = envelope;
        this.camera = camera;
        this.cullData = cullData;
    }
}
