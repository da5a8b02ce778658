/*
 * Starts the Adjust SDK and forwards activity resume and pause to it, and gives other classes a
 * way to send events. init reads ADJUST_SWITCH from manifest meta-data through readMetaFlag rather
 * than from ConfigReader. The token and environment come from ConfigReader with a sandbox
 * fallback. It then builds an AdjustConfig on AppContextHolder.application, calls Adjust.onCreate
 * and registers AdjustLifecycleCallbacks, so each resumed or paused activity calls Adjust.onResume
 * or Adjust.onPause. AppContextHolder.application must be set before init or readMetaFlag runs.
 */
package com.prirara.lib.data.analysis.platform;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.prirara.lib.common.ConfigReader;
import com.prirara.lib.common.Logger;
import com.prirara.lib.plugin.AppContextHolder;

public class AdjustPlatform {

    /**
     * Each call that gets past the switch registers another callback instance, so two calls would
     * forward every resume and pause twice; AnalyticsManager.init calls this when the Adjust class
     * is found.
     */
    public static void init() {

        boolean sw = readMetaFlag("ADJUST_SWITCH");
        if (Logger.isDebug()) {
            Logger.debug("AdjustPla switch==>" + sw);
        }
        if (!sw) {
            return;
        }
        try {
            String adjust_appToken = ConfigReader.getString("ADJUST_APPTOKEN");//adjust app token

            String adjust_environment = ConfigReader.getString("ADJUST_ENVIRONMENT");//adjust环境 ADJUST_ENVIRONMENT

            // Same fallback rule as the purchase setup: empty or unrecognised values become
            // AdjustConfig.ENVIRONMENT_SANDBOX.
            if (TextUtils.isEmpty(adjust_environment)){
                if (Logger.isDebug()) {
                    Logger.debug("AdjustPla ADJUST_ENVIRONMENT is null!");
                }
                adjust_environment = AdjustConfig.ENVIRONMENT_SANDBOX;
            }else if(adjust_environment.equals(AdjustConfig.ENVIRONMENT_SANDBOX) || adjust_environment.equals(AdjustConfig.ENVIRONMENT_PRODUCTION)){
            }else{
                if (Logger.isDebug()) {
                    Logger.warn("AdjustPla ADJUST_ENVIRONMENT is not valid!!! ADJUST_ENVIRONMENT==>" + adjust_environment + ", ADJUST_ENVIRONMENT will be set to " + AdjustConfig.ENVIRONMENT_SANDBOX + "!");
                }
                adjust_environment = AdjustConfig.ENVIRONMENT_SANDBOX;
            }

            if (Logger.isDebug()) {
                Logger.debug("AdjustPla ADJUST_APPTOKEN=" + adjust_appToken);
            }
            AdjustConfig adjustConfig = new AdjustConfig(AppContextHolder.application, adjust_appToken, adjust_environment);
            adjustConfig.setLogLevel(LogLevel.VERBOSE); // set logLevel to VERBOSE
            Adjust.onCreate(adjustConfig);
            AppContextHolder.application.registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
        } catch (Exception e) {
            Logger.error("AdjustPla exception", e);
        }
    }

    /**
     * Sends a bare event with just the token, without revenue, order id or parameters.
     */
    public static void trackEventToken(String eventToken) {
        AdjustEvent event = new AdjustEvent(eventToken);
        trackEvent(event);
    }

    /**
     * Events that fail isValid, such as one with an unusable token, are dropped and only logged in
     * debug builds.
     */
    public static void trackEvent(AdjustEvent event) {
        if (event.isValid()) {
            if (Logger.isDebug()) {
                Logger.debug("AdjustPla send event");
            }
            Adjust.trackEvent(event);
        } else if (Logger.isDebug()) {
            Logger.debug("AdjustPla eventToken is invalid");
        }
    }

    //@param key meta key
    //@return boolean value; default: true;
    public static boolean readMetaFlag(String key) {

        if (TextUtils.isEmpty(key)) {
            return false;
        }

        Context context = AppContextHolder.application;
        try {
            // This will only find info that came from the manifest.
            ApplicationInfo appInfo = context.getPackageManager().
                    getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null && appInfo.metaData != null) {
                // A manifest that has meta-data but not this key reads as on.
                return appInfo.metaData.getBoolean(key, true);
            }
        } catch (Exception e) {
            Logger.error("Get Meta_Data Info error:" , e);
        }
        return true;
    }

    /**
     * Only resume and pause are forwarded to Adjust; the other lifecycle methods are left empty,
     * and exceptions from Adjust are logged rather than thrown.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public final static class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityResumed(Activity activity) {

            try {
                if (Logger.isDebug()) {
                    Logger.debug("AdjustPla onResume");
                }
                Adjust.onResume();
            } catch (Exception e) {
                Logger.error(e);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            try {
                if (Logger.isDebug()) {
                    Logger.debug("AdjustPla onPause");
                }
                Adjust.onPause();
            } catch (Exception e) {
                Logger.error(e);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
