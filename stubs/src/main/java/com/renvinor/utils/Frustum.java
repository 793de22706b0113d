// Stand-in for the map SDK (com.renvinor): the six planes of a camera's view, taken from its matrices.
package com.renvinor.utils;

public class Frustum {
    private final double[][] planes = new double[6][4];

    public Frustum(float[] projection, float[] modelview) {
        double[] m = new double[16];
        double[] p = new double[16];
        double[] mv = new double[16];
        for (int i = 0; i < 16; i++) {
            p[i] = projection[i];
            mv[i] = modelview[i];
        }
        Matrix.multiplyMM(m, 0, p, 0, mv, 0);
        // Each plane is the w row plus or minus the x, y or z row of the clip matrix.
        for (int i = 0; i < 6; i++) {
            double sign = (i % 2 == 0) ? 1 : -1;
            for (int c = 0; c < 4; c++) {
                planes[i][c] = m[c * 4 + 3] + sign * m[c * 4 + i / 2];
            }
        }
    }

    /** False only when the box lies wholly outside one of the planes. */
    public boolean boxVisible(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        for (double[] p : planes) {
            double x = p[0] >= 0 ? maxX : minX;
            double y = p[1] >= 0 ? maxY : minY;
            double z = p[2] >= 0 ? maxZ : minZ;
            if (p[0] * x + p[1] * y + p[2] * z + p[3] < 0) {
                return false;
            }
        }
        return true;
    }
}
