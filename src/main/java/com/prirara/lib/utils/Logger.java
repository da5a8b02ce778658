/*
 * Sends ad-page events to Android's log at info level, and exceptions at error level with their
 * stack trace.
 */
package com.prirara.lib.utils;

import android.util.Log;

/**
 * The ad pages' event log.
 */
public class Logger {

    public static void logEvent(String tag, String adType, String page, String msg) {
        Log.i(tag, adType + " [" + page + "] " + msg);
    }

    public static void logError(Exception e) {
        Log.e("adboost", String.valueOf(e.getMessage()), e);
    }
}
