package com.prirara.lib.utils;

import android.content.Context;
import android.os.Build;

/**
 * The device, as the offer wall tells it to its page.
 */
public class DeviceUtils {

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int getDpi(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }
}
