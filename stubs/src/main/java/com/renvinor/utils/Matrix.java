// Stand-in for the map SDK (com.renvinor): column-major 4x4 double matrices.
package com.renvinor.utils;

public final class Matrix {
    private Matrix() {
    }

    public static void setIdentityM(double[] m, int offset) {
        for (int i = 0; i < 16; i++) {
            m[offset + i] = (i % 5 == 0) ? 1 : 0;
        }
    }

    public static void setTranslateM(double[] m, double x, double y, double z) {
        setIdentityM(m, 0);
        m[12] = x;
        m[13] = y;
        m[14] = z;
    }

    /** Rotation by angle degrees about the unit axis (x, y, z). */
    public static void setRotationM(double[] m, double x, double y, double z, double angle) {
        double a = Math.toRadians(angle);
        double c = Math.cos(a);
        double s = Math.sin(a);
        double t = 1 - c;
        setIdentityM(m, 0);
        m[0] = t * x * x + c;
        m[1] = t * x * y + s * z;
        m[2] = t * x * z - s * y;
        m[4] = t * x * y - s * z;
        m[5] = t * y * y + c;
        m[6] = t * y * z + s * x;
        m[8] = t * x * z + s * y;
        m[9] = t * y * z - s * x;
        m[10] = t * z * z + c;
    }

    public static void multiplyMM(double[] result, int resultOffset, double[] lhs, int lhsOffset, double[] rhs, int rhsOffset) {
        double[] r = new double[16];
        for (int col = 0; col < 4; col++) {
            for (int row = 0; row < 4; row++) {
                double sum = 0;
                for (int k = 0; k < 4; k++) {
                    sum += lhs[lhsOffset + k * 4 + row] * rhs[rhsOffset + col * 4 + k];
                }
                r[col * 4 + row] = sum;
            }
        }
        System.arraycopy(r, 0, result, resultOffset, 16);
    }
}
