// Stand-in for the map SDK (com.renvinor): the map options, kept as set; nothing is drawn from them.
package com.renvinor.components;

import android.graphics.Bitmap;

import com.renvinor.ui.MapListener;

public class Options {
    private boolean preloading;
    private boolean seamlessHorizontalPan;
    private boolean tileFading;
    private boolean kineticPanning = true;
    private boolean doubleClickZoomIn;
    private boolean dualClickZoomOut;
    private boolean generalPanningMode;
    private int skyDrawMode;
    private float skyOffset;
    private Bitmap skyBitmap;
    private int backgroundPlaneDrawMode;
    private Bitmap backgroundPlaneBitmap;
    private int clearColor;
    private int textureMemoryCacheSize;
    private int compressedMemoryCacheSize;
    private String persistentCachePath;
    private int persistentCacheSize;
    private float tileZoomLevelBias;
    private float halfPreloadFOVTan = 2 * com.renvinor.utils.Const.HALF_FOV_TAN_Y;
    private MapListener mapListener;

    public void setPreloading(boolean preloading) {
        this.preloading = preloading;
    }

    public boolean isPreloading() {
        return preloading;
    }

    public void setSeamlessHorizontalPan(boolean seamlessHorizontalPan) {
        this.seamlessHorizontalPan = seamlessHorizontalPan;
    }

    public void setTileFading(boolean tileFading) {
        this.tileFading = tileFading;
    }

    public void setKineticPanning(boolean kineticPanning) {
        this.kineticPanning = kineticPanning;
    }

    public void setDoubleClickZoomIn(boolean doubleClickZoomIn) {
        this.doubleClickZoomIn = doubleClickZoomIn;
    }

    public boolean isDoubleClickZoomIn() {
        return doubleClickZoomIn;
    }

    public void setDualClickZoomOut(boolean dualClickZoomOut) {
        this.dualClickZoomOut = dualClickZoomOut;
    }

    public boolean isDualClickZoomOut() {
        return dualClickZoomOut;
    }

    public boolean isGeneralPanningMode() {
        return generalPanningMode;
    }

    public void setSkyDrawMode(int skyDrawMode) {
        this.skyDrawMode = skyDrawMode;
    }

    public void setSkyOffset(float skyOffset) {
        this.skyOffset = skyOffset;
    }

    public void setSkyBitmap(Bitmap skyBitmap) {
        this.skyBitmap = skyBitmap;
    }

    public void setBackgroundPlaneDrawMode(int backgroundPlaneDrawMode) {
        this.backgroundPlaneDrawMode = backgroundPlaneDrawMode;
    }

    public void setBackgroundPlaneBitmap(Bitmap backgroundPlaneBitmap) {
        this.backgroundPlaneBitmap = backgroundPlaneBitmap;
    }

    public void setClearColor(int clearColor) {
        this.clearColor = clearColor;
    }

    public void setTextureMemoryCacheSize(int size) {
        this.textureMemoryCacheSize = size;
    }

    public void setCompressedMemoryCacheSize(int size) {
        this.compressedMemoryCacheSize = size;
    }

    public void setPersistentCachePath(String path) {
        this.persistentCachePath = path;
    }

    public void setPersistentCacheSize(int size) {
        this.persistentCacheSize = size;
    }

    public float getTileZoomLevelBias() {
        return tileZoomLevelBias;
    }

    public float getHalfPreloadFOVTan() {
        return halfPreloadFOVTan;
    }

    public void setMapListener(MapListener mapListener) {
        this.mapListener = mapListener;
    }

    public MapListener getMapListener() {
        return mapListener;
    }
}
