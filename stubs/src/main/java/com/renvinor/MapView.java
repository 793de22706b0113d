// Stand-in for the map SDK (com.renvinor): the map view. It keeps the camera, options and layers, draws nothing, culls its vector layers on each change and fires its listener only on a click handed to it.
package com.renvinor;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;

import com.renvinor.components.CameraState;
import com.renvinor.components.Components;
import com.renvinor.components.Constraints;
import com.renvinor.components.CullState;
import com.renvinor.components.Envelope;
import com.renvinor.components.MapPos;
import com.renvinor.components.Options;
import com.renvinor.geometry.Line;
import com.renvinor.geometry.VectorElement;
import com.renvinor.layers.Layer;
import com.renvinor.layers.Layers;
import com.renvinor.projections.EPSG3857;
import com.renvinor.projections.Projection;
import com.renvinor.ui.MapListener;
import com.renvinor.utils.Utils;
import com.renvinor.vectorlayers.VectorLayer;

import java.util.Arrays;
import java.util.List;

public class MapView extends View {
    /** Tile size in pixels at which zoom z shows the world 2^z tiles wide. */
    private static final double TILE_PIXELS = 256;
    private static final float CLICK_SLOP = 10;
    private static final float PICK_RADIUS = 20;

    private Components components;
    private boolean mapping;
    private MapPos focusPoint = new MapPos(0, 0);
    private float zoom;
    private float tilt = 90;
    private float rotation;
    private float downX, downY;
    private VectorElement selectedVectorElement;

    public MapView(Context context) {
        super(context);
    }

    /** The licence check stays in force: no key is accepted. */
    public static boolean registerLicense(String key, Context context) {
        return false;
    }

    /** Nothing is drawn, so there is no watermark to place. */
    public static void setWatermark(Bitmap bitmap, float x, float y, float scale) {
    }

    public void setComponents(Components components) {
        this.components = components;
        components.mapView = this;
    }

    public Options getOptions() {
        return components.options;
    }

    public Constraints getConstraints() {
        return components.constraints;
    }

    public Layers getLayers() {
        return components.layers;
    }

    public void startMapping() {
        mapping = true;
        updateVectorLayers();
    }

    public void stopMapping() {
        mapping = false;
    }

    public MapPos getFocusPoint() {
        return focusPoint;
    }

    public void setFocusPoint(MapPos focusPoint) {
        this.focusPoint = focusPoint;
        updateVectorLayers();
    }

    public float getZoom() {
        return zoom;
    }

    public void setZoom(float zoom) {
        this.zoom = (float) Utils.toRange(zoom, getConstraints().getZoomRange().min, getConstraints().getZoomRange().max);
        updateVectorLayers();
    }

    public float getTilt() {
        return tilt;
    }

    public void setTilt(float tilt) {
        this.tilt = (float) Utils.toRange(tilt, getConstraints().getTiltRange().min, getConstraints().getTiltRange().max);
        updateVectorLayers();
    }

    /** The map's rotation in degrees counterclockwise; the view itself is not turned. */
    @Override
    public float getRotation() {
        return rotation;
    }

    @Override
    public void setRotation(float rotation) {
        this.rotation = rotation;
        updateVectorLayers();
    }

    public void selectVectorElement(VectorElement element) {
        selectedVectorElement = element;
    }

    /** The map position (base layer projection) under a screen point of the flat map, after zoom and rotation. */
    public MapPos screenToWorld(double x, double y) {
        MapPos internal = screenToInternal(x, y);
        return getProjection().fromInternal(internal.x, internal.y);
    }

    /** The view's envelope and zoom for culling. */
    public CullState getCullState() {
        List<MapPos> corners = Arrays.asList(screenToInternal(0, 0), screenToInternal(getWidth(), 0),
                screenToInternal(0, getHeight()), screenToInternal(getWidth(), getHeight()));
        CameraState camera = new CameraState();
        camera.zoom = zoom;
        return new CullState(Line.calculateEnvelope(components.renderProjection, corners, true), camera, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                && Math.hypot(event.getX() - downX, event.getY() - downY) < CLICK_SLOP) {
            click(event.getX(), event.getY());
        }
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateVectorLayers();
    }

    private Projection getProjection() {
        Layer base = getLayers().getBaseLayer();
        return base != null ? base.getProjection() : new EPSG3857();
    }

    private double unitsPerPixel() {
        return getProjection().getBounds().getWidth() / (TILE_PIXELS * Math.pow(2, zoom));
    }

    private MapPos screenToInternal(double x, double y) {
        double s = unitsPerPixel();
        double dx = (x - getWidth() / 2.0) * s;
        double dy = (getHeight() / 2.0 - y) * s;
        double a = Math.toRadians(-rotation);
        MapPos focus = getProjection().toInternal(focusPoint);
        return new MapPos(focus.x + dx * Math.cos(a) - dy * Math.sin(a), focus.y + dx * Math.sin(a) + dy * Math.cos(a));
    }

    private void updateVectorLayers() {
        if (components != null && mapping) {
            for (Layer layer : getLayers().getAllLayers()) {
                if (layer instanceof VectorLayer) {
                    ((VectorLayer<?>) layer).updateVisibleElements();
                }
            }
        }
    }

    /** The view is culled afresh; the topmost shown element within the pick radius gets the click, else the map. */
    private void click(float x, float y) {
        MapListener listener = getOptions().getMapListener();
        if (listener == null) {
            return;
        }
        updateVectorLayers();
        MapPos at = screenToInternal(x, y);
        double r = PICK_RADIUS * unitsPerPixel();
        Envelope pick = new Envelope(at.x - r, at.x + r, at.y - r, at.y + r);
        VectorElement hit = null;
        for (Layer layer : getLayers().getAllLayers()) {
            if (layer instanceof VectorLayer && layer.isVisible()) {
                for (VectorElement element : ((VectorLayer<?>) layer).getVisibleElements()) {
                    VectorElement.InternalState state = element.getInternalState();
                    if (state != null && state.visible && pick.intersects(state.envelope)) {
                        hit = element;
                    }
                }
            }
        }
        MapPos world = getProjection().fromInternal(at.x, at.y);
        if (hit != null) {
            listener.onVectorElementClicked(hit, world.x, world.y, false);
        } else {
            listener.onMapClicked(world.x, world.y, false);
        }
    }
}
