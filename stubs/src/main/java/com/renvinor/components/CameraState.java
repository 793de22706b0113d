// Stand-in for the map SDK (com.renvinor): the camera as the renderer hands it to the cull tasks.
package com.renvinor.components;

public class CameraState {
    public float zoom;
    public float nearPlane;
    public float farPlane;
    public Point3D cameraPos;
    public Point3D focusPoint;
    public Vector3D upVector;
    public double[] modelviewProjectionMatrix;
    public float[] projectionMatrix;
    public float[] modelviewMatrix;
}
