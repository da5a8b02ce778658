package com.prirara.lib.data.utils;

import android.os.Looper;

/**
 * Tells how an SDK may be started from the calling thread.
 */
public class SdkCapabilities {

    /**
     * True off the main thread: an SDK that must start on the main thread is then posted there.
     */
    public static boolean shouldDeferInit() {
        return Looper.myLooper() != Looper.getMainLooper();
    }
}
