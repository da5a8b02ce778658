package com.prirara.lib.data.analysis;

import android.content.Context;

import com.prirara.lib.data.analysis.platform.UmengPlatform;

/**
 * The second half of UmengPlatform.init, posted after UmengInitTask: starts the game agent.
 */
class UmengSetupTask implements Runnable {

    private final Context context;

    UmengSetupTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        UmengPlatform.startGameAgent(context);
    }
}
