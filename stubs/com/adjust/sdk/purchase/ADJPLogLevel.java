// Stand-in for the Adjust purchase SDK (com.adjust.sdk.purchase), used for building and tests;
// it is not the SDK itself.
package com.adjust.sdk.purchase;

import android.util.Log;

/**
 * How much the purchase SDK logs, from everything (VERBOSE) to only ASSERT.
 */
public enum ADJPLogLevel {
    VERBOSE(Log.VERBOSE), DEBUG(Log.DEBUG), INFO(Log.INFO), WARN(Log.WARN), ERROR(Log.ERROR), ASSERT(Log.ASSERT);

    final int androidLogLevel;

    ADJPLogLevel(int androidLogLevel) {
        this.androidLogLevel = androidLogLevel;
    }
}
