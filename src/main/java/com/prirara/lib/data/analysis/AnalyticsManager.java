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

/**
 * Gates each analytics platform on whether its SDK class is present, then forwards lifecycle and
 * purchase calls to the enabled ones.
 */
public class AnalyticsManager {

    /**
     * All flags stay false until init() runs, so every other method does nothing before that.
     */
    public static boolean adjustEnabled;
    protected static boolean adjustPurchaseEnabled;
    protected static boolean umengEnabled;
    protected static boolean gameAnalyticsEnabled;

    private static boolean initialized;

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
     * Has no effect when the Umeng SDK class is not on the classpath.
     */
    public static void setUmengReportPolicy(int reportPolicy) {
        if (umengEnabled) {
            UmengPlatform.reportPolicy = reportPolicy;
        }
    }

    public static void setGameAnalyticsCollect(boolean collectForOverSeaOrder) {
        if (gameAnalyticsEnabled) {
            GameAnalyticsPlatform.collectForOverseaOrder = collectForOverSeaOrder;
        }
    }

    /**
     * Call after init(), or no flags are set and nothing starts. GameAnalytics is given an
     * Activity, so a non-Activity context falls back to PluginHost.currentActivity.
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
            // Guards against repeated start() calls. The flag is also set when initialisation is
            // only posted, so the tasks are posted once.
            if (initialized) {
                return;
            }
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

    public static void trackPurchase(PurchaseInfo purchase, PurchaseCallBack purchaseCallBack) {
        if (adjustPurchaseEnabled) {
            AdjustPurchaseAnalytics.verifyPurchase(purchase, purchaseCallBack);
        }
    }

    // a platform counts as enabled when its SDK class is on the classpath
    private static boolean isPlatformEnabled(String str) {
        // Maps the name to an index, then the index to an SDK class. An unknown name gives -1 and
        // so false.
        int i;
        switch (str) {
            case "game_analytics":
                i = 4;
                break;
            case "adjust_purchase":
                i = 3;
                break;
            case "adjust":
                i = 2;
                break;
            case "umeng":
                i = 0;
                break;
            case "facebook_analytics":
                i = 1;
                break;
            default:
                i = -1;
                break;
        }
        switch (i) {
            case 0:
                return hasSdkClass("com.umeng.analytics.game.UMGameAgent");
            case 1:
                return hasSdkClass("com.facebook.appevents.AppEventsLogger");
            case 2:
                return hasSdkClass("com.adjust.sdk.Adjust");
            case 3:
                return hasSdkClass("com.adjust.sdk.purchase.AdjustPurchase");
            case 4:
                return hasSdkClass("com.gameanalytics.sdk.GameAnalytics");
            default:
                return false;
        }
    }

    /**
     * Class.forName also runs the class's static initialiser. Only ClassNotFoundException is
     * caught, so other errors propagate.
     */
    private static boolean hasSdkClass(String str) {
        try {
            Class.forName(str);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
