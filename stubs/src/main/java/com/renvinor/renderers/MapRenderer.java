// Stand-in for the map SDK (com.renvinor): what the cull tasks and the gesture handler ask of the renderer. The stand-in draws nothing and has no renderer.
package com.renvinor.renderers;

import com.renvinor.components.CameraState;
import com.renvinor.components.Point3D;
import com.renvinor.components.Vector3D;
import com.renvinor.renderers.rendersurfaces.RenderSurface;

public interface MapRenderer {
    void requestRenderView();

    void setGeneralLock(boolean locked);

    CameraState getCameraState();

    RenderSurface getRenderSurface();

    float getAspectRatio();

    Point3D getCameraPos();

    Point3D getFocusPoint();

    Vector3D getUpVector();

    float getTilt();

    float getBestZoom0Distance();

    void setLookAtParams(double cameraX, double cameraY, double cameraZ, double focusX, double focusY, double focusZ,
            double upX, double upY, double upZ, boolean moved, boolean rotated, boolean zoomed);

    Point3D screenToWorld(double x, double y, boolean closest);

    void setFocusPoint(double x, double y, double z, int duration, boolean updateKineticPanning);

    void zoom(float delta, int duration);

    void click(float x, float y);

    void longClick(float x, float y);

    void startKineticPanning();

    void stopKineticPanning();

    void startKineticRotation();

    void stopKineticRotation();
}
