package com.prirara.lib.common;

import android.util.Log;

/**
 * The analytics module's log; debug lines are written only while DEBUG is on in the settings file.
 */
public class Logger {

    private static final String TAG = "PriraraAnalytics";

    public static boolean isDebug() {
        return ConfigReader.getBoolean("DEBUG");
    }

    public static void debug(String msg) {
        if (isDebug()) {
            Log.d(TAG, msg);
        }
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void error(String msg, Throwable e) {
        Log.e(TAG, msg, e);
    }

    public static void error(Throwable e) {
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }
}
