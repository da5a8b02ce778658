package com.prirara.lib.data.analysis.platform;

import android.content.Context;

import com.prirara.lib.common.ConfigReader;
import com.prirara.lib.common.Logger;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;

/**
 * Starts Umeng's game analytics and forwards the activity lifecycle to it.
 */
public class UmengPlatform {

    /**
     * Kept for the app's setting; Umeng 6.1.4 has no report-policy call, so nothing reads it.
     */
    public static int reportPolicy;

    /**
     * Configures Umeng with the settings file's app key and channel, then starts the game agent.
     */
    public static void init(Context context) {
        configure(context);
        startGameAgent(context);
    }

    /**
     * The first step of init: app key and channel from UMENG_APPKEY and UMENG_CHANNEL, game
     * scenario.
     */
    public static void configure(Context context) {
        String appKey = ConfigReader.getString("UMENG_APPKEY");
        String channel = ConfigReader.getString("UMENG_CHANNEL");
        if (Logger.isDebug()) {
            Logger.debug("UmengPla appkey=" + appKey + ", channel=" + channel);
        }
        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(context, appKey, channel,
                MobclickAgent.EScenarioType.E_UM_GAME));
    }

    /**
     * The second step of init; runs after configure.
     */
    public static void startGameAgent(Context context) {
        UMGameAgent.init(context);
    }

    public static void onResume(Context context) {
        MobclickAgent.onResume(context);
    }

    public static void onPause(Context context) {
        MobclickAgent.onPause(context);
    }

    public static void onDestroy(Context context) {
        MobclickAgent.onKillProcess(context);
    }
}
