/*
 * Reads screen width, height, orientation and density from the context's resources, so each call
 * reflects the configuration that is current at that moment.
 */
package com.prirara.lib.utils;

import android.content.Context;

/**
 * Screen size in pixels and orientation.
 */
public class DisplayUtil {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE.
     */
    public static int getOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    public static int dpToPx(Context context, int dp) {
        // The float product is rounded to the nearest pixel: at a density of 2.625, 10 dp gives
        // 26.25, which becomes 26.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
