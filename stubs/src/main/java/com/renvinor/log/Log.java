// Stand-in for the map SDK (com.renvinor): the SDK's log, written to Android's.
package com.renvinor.log;

public final class Log {
    private Log() {
    }

    public static void error(String message) {
        android.util.Log.e("renvinor", message);
    }
}
