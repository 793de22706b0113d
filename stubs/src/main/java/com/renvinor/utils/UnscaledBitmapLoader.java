// Stand-in for the map SDK (com.renvinor): decodes a drawable at its own pixel size, without density scaling.
package com.renvinor.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class UnscaledBitmapLoader {
    private UnscaledBitmapLoader() {
    }

    public static Bitmap decodeResource(Resources resources, int id) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        return BitmapFactory.decodeResource(resources, id, options);
    }
}
