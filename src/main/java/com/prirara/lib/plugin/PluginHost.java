package com.prirara.lib.plugin;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * The app's current Activity, handed in by the app, and the main thread's handler.
 */
public class PluginHost {

    public static Activity currentActivity;
    public static final Handler handler = new Handler(Looper.getMainLooper());

    public static void post(Runnable runnable) {
        handler.post(runnable);
    }
}
