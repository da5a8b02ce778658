package com.prirara.lib.plugin;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Settings the app may change before it shows ad pages or tracks purchases.
 */
public class PurchaseConfig {

    /**
     * Relative ad image urls are resolved against this base; the shipped images are assets.
     */
    public static final String RESOURCE_HOST = "file:///android_asset/adboost/";

    /**
     * "success:token,failed:token,unknow:token,other:token", read by AdjustPurchaseAnalytics.
     */
    public static String adjustRevenueTokens;
    /**
     * "sku:token" pairs separated by commas.
     */
    public static String adjustSkuTokens;
    /**
     * Ends in a separator; set by FileCache to a folder under the app's cache dir when unset.
     */
    public static String iconCacheDir;
    public static String language = Locale.getDefault().getLanguage();
    /**
     * The ad server that receives the stats reports; nothing is sent while it is unset.
     */
    public static String host;
    public static int userType;

    /**
     * An absolute url is returned as it is; a relative one is joined to the base.
     */
    public static String resolveUrl(String base, String url) {
        if (TextUtils.isEmpty(url) || Uri.parse(url).getScheme() != null) {
            return url;
        }
        if (base.endsWith("/") && url.startsWith("/")) {
            return base + url.substring(1);
        }
        if (!base.endsWith("/") && !url.startsWith("/")) {
            return base + "/" + url;
        }
        return base + url;
    }
}
