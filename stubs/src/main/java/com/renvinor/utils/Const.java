// Stand-in for the map SDK (com.renvinor): the camera's field of view and the light direction.
package com.renvinor.utils;

import com.renvinor.components.Vector3D;

public final class Const {
    private static final double HALF_FOV_Y = Math.toRadians(35);

    public static final float HALF_FOV_TAN_Y = (float) Math.tan(HALF_FOV_Y);
    /** Light falls from above, slanting from the north-west. */
    public static final Vector3D LIGHT_DIR = new Vector3D(0.5, -0.5, -1).getNormalized();

    private Const() {
    }
}
