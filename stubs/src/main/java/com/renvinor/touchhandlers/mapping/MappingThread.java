// Stand-in for the map SDK (com.renvinor): sorts the start of a touch into click, double click, dual click or drag and hands it to the touch handler.
package com.renvinor.touchhandlers.mapping;

import com.renvinor.components.Options;
import com.renvinor.touchhandlers.TouchHandler;

public class MappingThread extends Thread {
    private static final float SLOP = 10;
    private static final long DOUBLE_CLICK_MS = 300;

    private TouchHandler handler;
    private boolean active, moved, dual;
    private float x1, y1, x2, y2;
    private long lastClick;

    public MappingThread(TouchHandler handler, Options options) {
        this.handler = handler;
    }

    public boolean isActive() {
        return active;
    }

    public void activate() {
        active = true;
        moved = false;
        dual = false;
    }

    public void firstPointerDown(float x, float y) {
        x1 = x;
        y1 = y;
    }

    public void secondPointerDown(float x, float y) {
        x2 = x;
        y2 = y;
        dual = true;
    }

    public void pointerMoved(float x, float y) {
        if (!moved && Math.hypot(x - x1, y - y1) > SLOP) {
            moved = true;
            active = false;
            if (dual) {
                handler.dualPointer(x, y, x2, y2);
            } else {
                handler.singlePointer(x1, y1);
            }
        }
    }

    public void secondPointerUp() {
        if (!moved) {
            active = false;
            handler.dualClick();
        }
    }

    public void firstPointerUp() {
        active = false;
        if (!moved && !dual) {
            long now = System.currentTimeMillis();
            if (now - lastClick < DOUBLE_CLICK_MS) {
                handler.doubleClick(x1, y1);
                lastClick = 0;
            } else {
                handler.click(x1, y1);
                lastClick = now;
            }
        }
    }

    public void stopMapping() {
        active = false;
    }

    public void releaseMapping() {
        handler = null;
    }
}
