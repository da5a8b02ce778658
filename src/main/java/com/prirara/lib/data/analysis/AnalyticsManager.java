/*
 * Detects which analytics SDKs are on the classpath and routes setup, lifecycle events and
 * purchase tracking to them. init must run first: it sets the enable flags by class lookup and
 * starts Facebook and Adjust. start then sets up Umeng, Adjust purchase verification and
 * GameAnalytics, and the lifecycle methods and trackPurchase check the same flags. Before init
 * every flag is false, so the other calls do nothing.
 */
package com.prirara.lib.data.analysis;

import android.app.Activity;
import android.content.Context;

import com.prirara.lib.data.model.PurchaseInfo;
import com.prirara.lib.data.analysis.platform.AdjustPlatform;
import com.prirara.lib.data.analysis.platform.FacebookPlatform;
import com.prirara.lib.data.analysis.platform.GameAnalyticsPlatform;
import com.prirara.lib.data.analysis.platform.UmengPlatform;
import com.prirara.lib.data.utils.SdkCapabilities;
import com.prirara.lib.plugin.PluginHost;

public class AnalyticsManager {

    public static boolean adjustEnabled;
    protected static boolean adjustPurchaseEnabled;
    protected static boolean umengEnabled;
    protected static boolean gameAnalyticsEnabled;

    /**
     * Keeps Umeng setup to one run across repeated start calls; it is set as soon as the deferred
     * tasks are posted, not when they run.
     */
    private static boolean initialized;

    /**
     * The Facebook result is not stored; FacebookPlatform.init and AdjustPlatform.init each check
     * their own manifest switch as well.
     */
    public static void init() {
        adjustEnabled = isPlatformEnabled("adjust");
        adjustPurchaseEnabled = isPlatformEnabled("adjust_purchase");
        umengEnabled = isPlatformEnabled("umeng");
        gameAnalyticsEnabled = isPlatformEnabled("game_analytics");
        if (isPlatformEnabled("facebook_analytics")) {
            FacebookPlatform.init();
        }
        if (adjustEnabled) {
            AdjustPlatform.init();
        }
    }

    /**
     * The policy is stored only when the Umeng SDK was found, so a call made before init drops the
     * value.
     */
    public static void setUmengReportPolicy(int reportPolicy) {
        if (umengEnabled) {
            UmengPlatform.reportPolicy = reportPolicy;
        }
    }

    /**
     * As with the Umeng policy, the value is dropped unless init has already found the
     * GameAnalytics SDK.
     */
    public static void setGameAnalyticsCollect(boolean collectForOverSeaOrder) {
        if (gameAnalyticsEnabled) {
            GameAnalyticsPlatform.collectForOverseaOrder = collectForOverSeaOrder;
        }
    }

    /**
     * GameAnalytics needs an Activity; when the given context is not one,
     * PluginHost.currentActivity is used instead.
     */
    public static void start(Context context) {
        initUmeng(context);
        if (adjustPurchaseEnabled) {
            AdjustPurchaseAnalytics.init();
        }
        if (gameAnalyticsEnabled) {
            if (context instanceof Activity) {
                GameAnalyticsPlatform.init((Activity) context);
            } else {
                GameAnalyticsPlatform.init(PluginHost.currentActivity);
            }
        }
    }

    private static void initUmeng(Context context) {
        if (umengEnabled) {
            if (initialized) {
                return;
            }
            // When setup is deferred, two tasks are posted to PluginHost, the init task before the
            // setup task.
            if (SdkCapabilities.shouldDeferInit()) {
                PluginHost.post(new UmengInitTask(context));
                PluginHost.post(new UmengSetupTask(context));
            } else {
                UmengPlatform.init(context);
            }
            initialized = true;
        }
    }

    public static void onResume(Context context) {
        if (umengEnabled) {
            UmengPlatform.onResume(context);
        }
    }

    public static void onPause(Context context) {
        if (umengEnabled) {
            UmengPlatform.onPause(context);
        }
    }

    public static void onDestroy(Context context) {
        if (umengEnabled) {
            UmengPlatform.onDestroy(context);
        }
    }

    /**
     * Without the Adjust purchase SDK nothing happens and the callback is never called.
     */
    public static void trackPurchase(PurchaseInfo purchase, PurchaseCallBack purchaseCallBack) {
        if (adjustPurchaseEnabled) {
            AdjustPurchaseAnalytics.verifyPurchase(purchase, purchaseCallBack);
        }
    }

    // a platform counts as enabled when its SDK class is on the classpath
    private static boolean isPlatformEnabled(String platform) {
        // An unknown name gives false.
        switch (platform) {
            case "game_analytics":
                return hasSdkClass("com.gameanalytics.sdk.GameAnalytics");
            case "adjust_purchase":
                return hasSdkClass("com.adjust.sdk.purchase.AdjustPurchase");
            case "adjust":
                return hasSdkClass("com.adjust.sdk.Adjust");
            case "umeng":
                return hasSdkClass("com.umeng.analytics.game.UMGameAgent");
            case "facebook_analytics":
                return hasSdkClass("com.facebook.appevents.AppEventsLogger");
            default:
                return false;
        }
    }

    /**
     * Class.forName with one argument also initialises the class; only ClassNotFoundException is
     * turned into false.
     */
    private static boolean hasSdkClass(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
