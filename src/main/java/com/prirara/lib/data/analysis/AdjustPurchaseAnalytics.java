/*
 * Sets up Adjust purchase verification from app config and starts verifying a finished purchase,
 * with the result handed to PurchaseVerificationListener. init reads ADJUST_SWITCH, the app token
 * and the environment from ConfigReader and then initialises AdjustPurchase. verifyPurchase checks
 * the switch, the revenue token string and the purchase price, fills the two static token maps,
 * then calls AdjustPurchase.verifyPurchase. The maps are package state that the listener reads
 * when verification finishes, so they are loaded before that request is sent.
 */
package com.prirara.lib.data.analysis;

import android.text.TextUtils;

import com.adjust.sdk.purchase.ADJPConfig;
import com.adjust.sdk.purchase.ADJPLogLevel;
import com.adjust.sdk.purchase.AdjustPurchase;
import com.prirara.lib.common.ConfigReader;
import com.prirara.lib.common.Logger;
import com.prirara.lib.data.model.PurchaseInfo;
import com.prirara.lib.plugin.PurchaseConfig;

import java.util.HashMap;
import java.util.Map;

public class AdjustPurchaseAnalytics {

    /**
     * Maps a verification outcome to an Adjust event token; the listener looks up the keys
     * "success", "failed", "unknow" and "other". loadTokenMaps fills it only while it is empty, so
     * a later change to PurchaseConfig.adjustRevenueTokens is not picked up once an entry exists.
     */
    static Map<String,String> revenueEventTokens = new HashMap<>();
    /**
     * Maps a SKU to the token of an extra event that the listener sends when a verified purchase
     * has that SKU.
     */
    static Map<String,String> skuEventTokens = new HashMap<>();

    /**
     * Returns at once when ADJUST_SWITCH is false; any exception during setup is logged and not
     * thrown to the caller.
     */
    public static void init(){

        boolean sw = ConfigReader.getBoolean("ADJUST_SWITCH");
        if (Logger.isDebug()) {
            Logger.debug("AdjustPurchase -  onCreate switch =>" + sw);
        }
        if (!sw) {
            return;
        }
        try {
            String adjust_appToken = ConfigReader.getString("ADJUST_APPTOKEN");//adjust app token

            String adjust_environment = ConfigReader.getString("ADJUST_ENVIRONMENT");//adjust环境 ADJUST_ENVIRONMENT

            // An empty value, or any value other than "sandbox" or "production", becomes
            // "sandbox"; for example "prod" is replaced and a warning is logged in debug builds.
            if (TextUtils.isEmpty(adjust_environment)){
                if (Logger.isDebug()) {
                    Logger.debug("AdjustPurchase -  ADJUST_ENVIRONMENT is null!");
                }
                adjust_environment = "sandbox";
            }else if(adjust_environment.equals("sandbox") || adjust_environment.equals("production")){
            }else{
                if (Logger.isDebug()) {
                    Logger.warn("AdjustPurchase -  ADJUST_ENVIRONMENT is not valid!!! ADJUST_ENVIRONMENT==>" + adjust_environment + ", ADJUST_ENVIRONMENT will be set to " + "sandbox" + "!");
                }
                adjust_environment = "sandbox";
            }

            if (Logger.isDebug()) {
                Logger.debug("AdjustPurchase -  ADJUST_APPTOKEN: " + adjust_appToken);
            }
            ADJPConfig adjpConfig = new ADJPConfig(adjust_appToken, adjust_environment);
            // Verbose logging is set whatever the environment, production included.
            adjpConfig.setLogLevel(ADJPLogLevel.VERBOSE); // set logLevel to VERBOSE

            AdjustPurchase.init(adjpConfig);
        } catch (Exception e) {
            Logger.error("AdjustPurchase - onCreate error", e);
        }
    }

    /**
     * Each check below returns quietly without calling the callback, so a caller gets no result
     * when the switch is off, no revenue tokens are set or the price is missing.
     */
    protected static void verifyPurchase(final PurchaseInfo purchase, final PurchaseCallBack callback) {

        if (!ConfigReader.getBoolean("ADJUST_SWITCH")) {
            if (Logger.isDebug()) {
                Logger.debug("AdjustPurchase - you has not open adjust purchase analytics or has no adjust purchase library, please confirm！ if you want use adjust purchase analytics,please Turn on the switch!");
            }
            return;
        }

        // Only the revenue token string is required here; the SKU token string may be empty, and
        // then no SKU event is ever sent.
        if (TextUtils.isEmpty(PurchaseConfig.adjustRevenueTokens)){
            if (Logger.isDebug()) {
                Logger.debug("AdjustPurchase - tokens is null, you need set first");
            }
            return;
        }
        // A positive micros price is needed because the listener reports revenue as micros divided
        // by 1,000,000; for example 0 or a negative amount stops here.
        if(purchase == null || TextUtils.isEmpty(purchase.getPriceCurrencyCode()) || purchase.getPriceAmountMicros() <= 0.0){
            if (Logger.isDebug()) {
                Logger.debug("AdjustPurchase - the price or priceCurrencyCode of this purchase is empty!");
            }
            return;
        }

        try {

            //load adjust tokens
            loadTokenMaps();

            //check purchase is valid or not
            AdjustPurchase.verifyPurchase(purchase.getSku(), purchase.getPurchaseToken(), purchase.getDeveloperPayload(), new PurchaseVerificationListener(callback,purchase));
        } catch (Exception e) {
            Logger.error("AdjustPurchase -  verifyPurchase", e);
        }
    }

    // entries are "key:token" pairs separated by commas
    private static void loadTokenMaps() {
        // Parses "key:token" entries: "success:abc,failed:def" gives {success=abc, failed=def}. An
        // entry such as "x" or "a:b:c" does not split into exactly two parts and is skipped, and a
        // repeated key keeps the last token.
        if (revenueEventTokens.isEmpty() && !TextUtils.isEmpty(PurchaseConfig.adjustRevenueTokens)) {
            String[] revenueEventTokens = PurchaseConfig.adjustRevenueTokens.split(",");
            for (String revenueEventToken : revenueEventTokens) {
                String[] pair = revenueEventToken.split(":");
                if (pair != null && pair.length == 2) {
                    AdjustPurchaseAnalytics.revenueEventTokens.put(pair[0], pair[1]);
                }
            }
        }
        // Same format for SKUs, e.g. "gem_100:tok1" maps SKU gem_100 to tok1.
        if (skuEventTokens.isEmpty() && !TextUtils.isEmpty(PurchaseConfig.adjustSkuTokens)) {
            String[] skuEventTokens = PurchaseConfig.adjustSkuTokens.split(",");
            for (String skuEventToken : skuEventTokens) {
                String[] pair = skuEventToken.split(":");
                if (pair != null && pair.length == 2) {
                    AdjustPurchaseAnalytics.skuEventTokens.put(pair[0], pair[1]);
                }
            }
        }
    }
}
