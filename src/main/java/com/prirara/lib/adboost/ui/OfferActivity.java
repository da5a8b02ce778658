/*
 * Drives the offer wall and its in-page task detail view inside one web view. onCreate loads
 * offerwall.htm and binds OfferModule under the OfferBridge name. getOfferJson loads the offers
 * for the intent's task type into a static list and builds the wall data, including device and
 * locale fields and coin amounts that depend on exchangeEnabled. selectOffer and openTaskDetail
 * copy one entry of that list into the static selectedAd, which clickSelectedOffer and getTaskJson
 * then use. The static refresh flag is set by getTaskJson and cleared whenever the wall is loaded;
 * while it is set, the back key returns to the wall instead of closing.
 */
package com.prirara.lib.adboost.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.prirara.lib.R;
import com.prirara.lib.adboost.AdBoostConfig;
import com.prirara.lib.adboost.handler.AdClickHandler;
import com.prirara.lib.adboost.handler.AdStatsReporter;
import com.prirara.lib.adboost.model.AdDataRepository;
import com.prirara.lib.adboost.model.AdTemplateManager;
import com.prirara.lib.adboost.model.SelfAdData;
import com.prirara.lib.adboost.module.OfferModule;
import com.prirara.lib.plugin.AppContextHolder;
import com.prirara.lib.plugin.PurchaseConfig;
import com.prirara.lib.utils.DeviceUtils;
import com.prirara.lib.utils.FileCache;
import com.prirara.lib.utils.FileNameHelper;
import com.prirara.lib.utils.JsonHelper;
import com.prirara.lib.utils.Logger;
import com.prirara.lib.utils.RegionHelper;
import com.prirara.lib.utils.bridge.JsBridge;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Offer wall front-end
 */
public class OfferActivity extends AdBaseActivity {

    /**
     * The task type is this page's own, from its intent unless the intent is missing. The
     * statics below are shared by every instance.
     */
    private int taskType;
    /**
     * Filled by getOfferJson; selectOffer and openTaskDetail index into it, so they do nothing
     * before it has been loaded.
     */
    private static List<SelfAdData> offerAds;
    /**
     * The offer picked by selectOffer or openTaskDetail; being static, it outlives the instance
     * until another pick replaces it.
     */
    private static SelfAdData selectedAd;
    /**
     * True while the task detail view is showing; set by getTaskJson, cleared by onCreate,
     * reloadWall and the back handler.
     */
    private static boolean refresh = false;
    private Activity activity;
    private String uniqueId;


    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        super.onCreate(activity, savedInstanceState);
        this.activity = activity;
        if (null != activity && null != activity.getIntent()) {
            Intent intent = activity.getIntent();
            uniqueId = intent.getStringExtra("unique_id");
            // Defaults to 0 when the extra is missing; getOfferJson passes it to
            // AdDataRepository.getOfferAds.
            taskType = intent.getIntExtra("ad_task_type", 0);
        }

        try {
            // Resets a flag an earlier instance may have left set, so the first back press on a
            // fresh wall closes it.
            refresh = false;
            webView.loadUrl(pageUrl("offerwall.htm"));
            // Replaces whatever the shared JsBridge held with OfferModule under the OfferBridge
            // name.
            JsBridge.getInstance().clear();
            JsBridge.getInstance().bind("OfferBridge").register(OfferModule.class);
            String packageName = AppContextHolder.context.getPackageName();
            // The action is the package plus .offer.displayed: and the id, e.g.
            // a.b.offer.displayed:7; with no id extra it ends in null.
            Intent intent = new Intent(packageName + ".offer.displayed:" + uniqueId);
            AppContextHolder.context.sendBroadcast(intent);

        } catch (Exception e) {
            Logger.logError(e);
        }

        //statistics show
        try {
            Logger.logEvent("adboost", "offer", null, "show");
            if (AdBoostConfig.statsEnabled) {
                AdStatsReporter.report("offer", null, "show", null);
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    @Override
    public void refresh() {
        JsBridge.getInstance().clear();
        JsBridge.getInstance().bind("OfferBridge").register(OfferModule.class);
        webView.reload();
    }

    public void close() {
        if (null != activity) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    @Override
    public void onClose() {
        //statistics close
        try {
            String packageName = AppContextHolder.context.getPackageName();
            Intent intent = new Intent(packageName + ".offer.dismissed:" + uniqueId);
            AppContextHolder.context.sendBroadcast(intent);
        } catch (Exception e) {
            Logger.logError(e);
        }
        try {
            Logger.logEvent("adboost", "offer", null, "close");
            if (AdBoostConfig.statsEnabled) {
                AdStatsReporter.report("offer", null, "close", null);
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    private static String pageUrl(String path) {
        // Every page of this activity comes from the configured HTML directory, joined with the
        // platform separator.
        return "file:///" + AdBoostConfig.htmlDir + File.separator + path;
    }

    /**
     * From the task detail page, goes back to the wall instead of closing.
     */
    @Override
    public boolean shouldCloseOnBack() {
        // refresh is true only after getTaskJson has run with no wall load since; clearing it here
        // means the next back press closes the activity.
        if (refresh) {
            refresh = false;
            webView.loadUrl(pageUrl("offerwall.htm"));
            return false;
        }
        return true;
    }

    public JSONObject getOfferJson() {
        // Replaces the shared list on every call, so positions taken from an older build may now
        // point at different offers.
        offerAds = AdDataRepository.getOfferAds(taskType);
        String offerTip = activity.getString(R.string.magic_offer_tip);
        String offerTipFree = activity.getString(R.string.magic_offer_tip_free);
        String offerTipEarn = activity.getString(R.string.magic_offer_tip_earn);
        String offerTipComplete = activity.getString(R.string.magic_offer_complete_action);
        String offerTipTitle = activity.getString(R.string.magic_offer_tip_title);
        String offerCoins = activity.getString(R.string.magic_offer_start);

        // The template types for install and follow tasks are handed to the page as
        // template_install and template_follow.
        int install = AdTemplateManager.getInstance().getTemplateType("install");
        int follow = AdTemplateManager.getInstance().getTemplateType("follow");

        JSONObject root = new JSONObject();
        try {
            // The tip title is sent only when coin exchange is off; with exchange on, the page
            // gets no offerTipTitle key.
            if (!AdBoostConfig.exchangeEnabled) {
                root.putOpt("offerTipTitle", offerTipTitle);
            }
            root.putOpt("offerCoins", AdBoostConfig.coinName);
            root.putOpt("offerTip", offerTip);
            root.putOpt("offerTipFree", offerTipFree);
            root.putOpt("offerTipEarn", offerTipEarn);
            root.putOpt("offerTipComplete", offerTipComplete);
            // Device model, OS version, language, region, dpi, host and user type are sent to the
            // page alongside the offers.
            root.putOpt("model", DeviceUtils.getModel());
            root.putOpt("osv", "Android " + DeviceUtils.getOsVersion());
            root.putOpt("lang", PurchaseConfig.language);
            root.putOpt("reg", RegionHelper.getRegion());
            root.putOpt("dpi", DeviceUtils.getDpi(AppContextHolder.context));
            root.putOpt("host", PurchaseConfig.host);
            root.putOpt("utype", PurchaseConfig.userType);

            root.putOpt("template_install", install);
            root.putOpt("template_follow", follow);

            JSONArray array = new JSONArray();
            for (SelfAdData data : offerAds) {
                // Each ad is round-tripped through JsonHelper, so the entry holds all its
                // serialized fields before icon and coins are set.
                JSONObject object = new JSONObject(JsonHelper.toJson(data));
                try {
                    if (FileCache.getInstance().isCached(data.iconurl)) {
                        int idx = data.iconurl.lastIndexOf("/") == -1 ? 0 : (data.iconurl.lastIndexOf("/") + 1);
                        String name = data.iconurl.substring(idx);
                        object.putOpt("icon", "file:///" + PurchaseConfig.iconCacheDir + FileNameHelper.toCacheName(name));
                    } else if (!TextUtils.isEmpty(data.iconurl)) {
                        object.putOpt("icon", data.iconurl);
                    } else {
                        object.putOpt("icon", "file:///android_res/drawable/magic_placeholder.png");
                    }
                    // With exchange on, each entry carries its raw coins plus the rate; with it
                    // off, coins holds the offer-start label text instead of a number.
                    if (AdBoostConfig.exchangeEnabled) {//is exchange
                        object.putOpt("coins", data.coins);
                        object.putOpt("exchange", AdBoostConfig.exchangeRate);
                    } else {
                        object.putOpt("coins", offerCoins);
                    }
                } catch (JSONException e) {
                    Logger.logError(e);
                }
                array.put(object);
            }
            root.putOpt("list", array);
        } catch (JSONException e) {
            Logger.logError(e);
        }
        return root;
    }


    /**
     * Selects the offer at the given list position and opens it.
     */
    public void selectOffer(int number) {
        // An out-of-range position or an unloaded list leaves selectedAd unchanged and nothing is
        // clicked.
        if (null != offerAds && offerAds.size() > number) {
            selectedAd = offerAds.get(number);
            selectedAd.res = selectedAd.icon;
            clickSelectedOffer();
        }
    }


    /**
     * Acts on whatever selectedAd holds, so it works after openTaskDetail as well as after
     * selectOffer; with nothing selected it does nothing.
     */
    public void clickSelectedOffer() {
        if (null != selectedAd) {
            selectedAd.res = selectedAd.icon;
            try {
                // Click handling, the log event and the stats report share one try, so if
                // handleClick throws, the click is neither logged nor reported.
                AdClickHandler.handleClick(activity, selectedAd, "offer");
                Logger.logEvent("adboost", "offer", null, "click==>" + selectedAd.pkgname);
                if (AdBoostConfig.statsEnabled) {
                    AdStatsReporter.report(getAdType(), null, "click", selectedAd);
                }
            } catch (Exception e) {
                Logger.logError(e);
            }
        }
    }

    /**
     * Open task details
     */
    public void openTaskDetail(int number) {
        if (null != offerAds && offerAds.size() > number) {
            // Only records the choice and swaps the page; getTaskJson reads selectedAd to fill the
            // detail view.
            selectedAd = offerAds.get(number);
            webView.loadUrl(pageUrl("taskdetail.htm"));
        }
    }

    /**
     * Loads the wall page again
     */
    public void reloadWall() {
        refresh = false;
        // Clearing refresh stops the next back press from loading the wall again.
        webView.loadUrl(pageUrl("offerwall.htm"));
    }

    public JSONObject getTaskJson() {
        JSONObject object = new JSONObject();
        if (null != selectedAd) {
            try {
                // Set before any field is built, so the back key returns to the wall even if
                // building the fields fails.
                refresh = true;

                selectedAd.res = selectedAd.icon;
                String offerTipEarn = activity.getString(R.string.magic_offer_tip_earn);
                String offerNext = activity.getString(R.string.magic_offer_next);
                // showTaskTitle is 0 here, while the standalone TaskDetailActivity sends 1 for the
                // same page.
                object.putOpt("showTaskTitle", 0);
                if (AdBoostConfig.exchangeEnabled) {//is exchange
                    // The earned amount is coins times exchangeRate cut to an int by the cast,
                    // e.g. a product of 2.5 shows as 2, placed after the earn tip.
                    object.putOpt("offerTipEarn", offerTipEarn + " " + (int) (selectedAd.coins * AdBoostConfig.exchangeRate));
                    object.putOpt("offerCoins", AdBoostConfig.coinName);
                } else {
                    // Without exchange, the tip becomes the next-step label and the coin name is
                    // left empty.
                    object.putOpt("offerTipEarn", offerNext);
                    object.putOpt("offerCoins", "");
                }
                if (FileCache.getInstance().isCached(selectedAd.iconurl)) {
                    int idx = selectedAd.iconurl.lastIndexOf("/") == -1 ? 0 : (selectedAd.iconurl.lastIndexOf("/") + 1);
                    String name = selectedAd.iconurl.substring(idx);
                    object.putOpt("icon", "file://" + PurchaseConfig.iconCacheDir + FileNameHelper.toCacheName(name));
                } else if (!TextUtils.isEmpty(selectedAd.iconurl)) {
                    object.putOpt("icon", selectedAd.iconurl);
                } else {
                    object.putOpt("icon", "file:///android_res/drawable/magic_placeholder.png");
                }
                // Each text field uses its offer-specific variant when that is non-empty and
                // otherwise falls back to the general ad field.
                if (!TextUtils.isEmpty(selectedAd.offer_ldesc)) {
                    object.putOpt("ldesc", selectedAd.offer_ldesc);
                } else {
                    object.putOpt("ldesc", selectedAd.ldesc);
                }
                if (!TextUtils.isEmpty(selectedAd.offer_sdesc)) {
                    object.putOpt("sdesc", selectedAd.offer_sdesc);
                } else {
                    object.putOpt("sdesc", selectedAd.sdesc);
                }
                if (!TextUtils.isEmpty(selectedAd.offer_title)) {
                    object.putOpt("title", selectedAd.offer_title);
                } else {
                    object.putOpt("title", selectedAd.title);
                }
                try {
                    // Opening the detail reports a show for this particular offer, unlike the
                    // wall-level show in onCreate, which passes no ad.
                    Logger.logEvent("adboost", "offer", null, "show==>" + selectedAd.pkgname);
                    if (AdBoostConfig.statsEnabled) {
                        AdStatsReporter.report("offer", null, "show", selectedAd);
                    }
                } catch (Exception e) {
                    Logger.logError(e);
                }
            } catch (JSONException e) {
                Logger.logError(e);
            }
        }
        return object;
    }


    @Override
    public void onSaveState(Bundle bundle) {

    }

    @Override
    public String getAdType() {
        return "offer";
    }

}
