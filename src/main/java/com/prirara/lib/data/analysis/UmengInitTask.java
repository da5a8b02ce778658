package com.prirara.lib.data.analysis;

import android.content.Context;

import com.prirara.lib.data.analysis.platform.UmengPlatform;

/**
 * The first half of UmengPlatform.init, posted to the main thread: configures Umeng.
 */
class UmengInitTask implements Runnable {

    private final Context context;

    UmengInitTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        UmengPlatform.configure(context);
    }
}
