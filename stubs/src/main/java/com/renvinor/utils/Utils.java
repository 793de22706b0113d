// Stand-in for the map SDK (com.renvinor): small number helpers.
package com.renvinor.utils;

public final class Utils {
    private Utils() {
    }

    /** The smallest power of two that is at least n (1 for n <= 1). */
    public static int upperPow2(int n) {
        int p = 1;
        while (p < n) {
            p <<= 1;
        }
        return p;
    }

    public static double toRange(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }
}
