// Stand-in for the map SDK (com.renvinor): what turns touches into map moves.
package com.renvinor.touchhandlers;

import android.view.MotionEvent;

public interface TouchHandler {
    boolean onTouchEvent(MotionEvent motionEvent);

    void click(float x, float y);

    void longClick(float x, float y);

    void doubleClick(float x, float y);

    void dualClick();

    void singlePointer(float x, float y);

    void dualPointer(float pointer1X, float pointer1Y, float pointer2X, float pointer2Y);

    void reset();

    void onStartMapping();

    void onStopMapping();
}
