package com.prirara.lib.adboost;

/**
 * Settings of the ad pages; the app may change them before it shows a page.
 */
public class AdBoostConfig {

    /**
     * Whether shows, clicks and closes are reported to the ad server (AdStatsReporter).
     */
    public static boolean statsEnabled = true;
    /**
     * Where the web pages are: "file:///" + htmlDir + "/morewall.htm".
     */
    public static String htmlDir = "android_asset/adboost/html";
    /**
     * With exchange on, offers show their coins times exchangeRate, in coinName.
     */
    public static boolean exchangeEnabled = false;
    public static float exchangeRate = 1.0f;
    public static String coinName = "Coins";
    /**
     * The first home interstitial may show an ad of any type; cleared once tried.
     */
    public static boolean randomFirstHome = true;
}
