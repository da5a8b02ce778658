/*
 * Drives the more-apps wall page. onCreate loads morewall.htm from the configured HTML directory
 * into the inherited web view, sends a displayed broadcast and records a show event; onClose
 * mirrors this with a dismissed broadcast and a close event. getMoreJson reads the "more" ads from
 * AdDataRepository into a static list and turns them into labels plus one entry per ad with a
 * resolved icon. onItemClick indexes that same list, so it does nothing until getMoreJson has run.
 * refresh binds MoreModule again under the MoreBridge name before reloading the page.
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
import com.prirara.lib.adboost.model.AdTemplate;
import com.prirara.lib.adboost.model.AdTemplateManager;
import com.prirara.lib.adboost.model.SelfAdData;
import com.prirara.lib.adboost.module.MoreModule;
import com.prirara.lib.plugin.AppContextHolder;
import com.prirara.lib.plugin.PurchaseConfig;
import com.prirara.lib.utils.FileCache;
import com.prirara.lib.utils.FileNameHelper;
import com.prirara.lib.utils.JsonHelper;
import com.prirara.lib.utils.Logger;
import com.prirara.lib.utils.bridge.JsBridge;

import java.io.File;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * More apps wall front end
 */
public class MoreActivity extends AdBaseActivity {
    /**
     * Static, so the list last built by any instance's getMoreJson is the one every onItemClick
     * indexes; positions passed in must match that build.
     */
    private static List<SelfAdData> moreAds;
    private Activity activity;
    private String uniqueId;

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        super.onCreate(activity, savedInstanceState);
        // Kept for finish(), string lookups and click handling; getMoreJson and onItemClick use it
        // without a null check and rely on onCreate having received a non-null activity.
        this.activity = activity;
        if (null != activity && null != activity.getIntent()) {
            // uniqueId tags the displayed and dismissed broadcasts; if the extra is absent it
            // stays null and the action ends in the text null.
            uniqueId = activity.getIntent().getStringExtra("unique_id");
        }

        try {
            webView.loadUrl(getWallUrl());
            String packageName = AppContextHolder.context.getPackageName();
            // The action is the host package, a suffix and the id, e.g. package a.b with id 7
            // gives a.b.more.displayed:7, so a listener can match one wall instance.
            Intent intent = new Intent(packageName + ".more.displayed:" + uniqueId);
            AppContextHolder.context.sendBroadcast(intent);
        } catch (Exception e) {
            Logger.logError(e);
        }

        //statistics show
        try {
            Logger.logEvent("adboost", "more", null, "show");
            // The local log event is always written; the report to AdStatsReporter is sent only
            // when statsEnabled is set.
            if (AdBoostConfig.statsEnabled) {
                AdStatsReporter.report("more", null, "show", null);
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    @Override
    public void refresh() {
        // Clears the shared bridge and binds MoreModule again before reloading, so the reloaded
        // page finds the module under MoreBridge.
        JsBridge.getInstance().clear();
        JsBridge.getInstance().bind("MoreBridge").register(MoreModule.class);
        webView.reload();
    }

    public void close() {
        if (null != activity) {
            // The isFinishing check avoids calling finish a second time when close is reached
            // while the activity is already ending.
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
            Intent intent = new Intent(packageName + ".more.dismissed:" + uniqueId);
            AppContextHolder.context.sendBroadcast(intent);
        } catch (Exception e) {
            Logger.logError(e);
        }
        try {
            Logger.logEvent("adboost", "more", null, "close");
            if (AdBoostConfig.statsEnabled) {
                AdStatsReporter.report("more", null, "close", null);
            }
        } catch (Exception e) {
            Logger.logError(e);
        }

    }

    private String getWallUrl() {
        // The page is read from the configured HTML directory on disk, joined to the file name
        // with the platform separator.
        return "file:///" + AdBoostConfig.htmlDir + File.separator + "morewall.htm";
    }

    public JSONObject getMoreJson() {
        // Reloaded on every call, replacing the shared list that onItemClick reads.
        moreAds = AdDataRepository.getAds("more");
        String moreTitle = activity.getString(R.string.magic_more_classic_apps);
        // nextInt(2) yields 0 or 1 with equal odds, so each call picks one of two install-button
        // labels at random.
        String installTitle = new Random().nextInt(2) == 0 ? activity.getString(R.string.magic_play_now) : (activity.getString(R.string.magic_start_now));
        String moreTipFree = activity.getString(R.string.magic_offer_tip_free);
        JSONObject root = new JSONObject();
        AdTemplate adTemplate = AdTemplateManager.getInstance().getTemplate("more");
        // A non-empty template title overrides the default resource title; a null template or an
        // empty title keeps the default.
        if (adTemplate != null && !TextUtils.isEmpty(adTemplate.title)) {
            moreTitle = adTemplate.title;
        }
        try {
            root.putOpt("moreTitle", moreTitle);
            root.putOpt("installTitle", installTitle);
            root.putOpt("moreTipFree", moreTipFree);
            JSONArray array = new JSONArray();
            for (SelfAdData data : moreAds) {
                // Each ad is serialized to JSON and parsed back, so the entry carries every field
                // JsonHelper writes, with icon then set below.
                JSONObject object = new JSONObject(JsonHelper.toJson(data));
                try {
                    if (FileCache.getInstance().isCached(data.iconurl)) {
                        int idx = data.iconurl.lastIndexOf("/") == -1 ? 0 : (data.iconurl.lastIndexOf("/") + 1);
                        String name = data.iconurl.substring(idx);
                        // Icon order: the locally cached file, else the remote url, else the
                        // placeholder drawable that WebView serves from the app's resources.
                        object.putOpt("icon", "file://" + PurchaseConfig.iconCacheDir + FileNameHelper.toCacheName(name));
                    } else if (!TextUtils.isEmpty(data.iconurl)) {
                        object.putOpt("icon", data.iconurl);
                    } else {
                        object.putOpt("icon", "file:///android_res/drawable/magic_placeholder.png");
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
     * Opens the ad at the given list position.
     */
    public void onItemClick(int number) {
        // Positions at or beyond the current list size, or a call before any list was loaded, are
        // ignored.
        if (null != moreAds) {
            if (moreAds.size() > number) {
                SelfAdData ad = moreAds.get(number);
                // Copies icon into res before handing the ad to AdClickHandler, as each click path
                // in these pages does.
                ad.res = ad.icon;
                AdClickHandler.handleClick(activity, ad, "more");
                try {
                    Logger.logEvent("adboost", "more", null, "click==>" + ad.pkgname);
                    if (AdBoostConfig.statsEnabled) {
                        // getAdType() gives "more", the same literal used for the show and close
                        // reports.
                        AdStatsReporter.report(getAdType(), null, "click", ad);
                    }
                } catch (Exception e) {
                    Logger.logError(e);
                }
            }
        }
    }

    @Override
    public void onSaveState(Bundle bundle) {

    }

    @Override
    public boolean shouldCloseOnBack() {
        // Back always closes this wall; it has no inner page to return to.
        return true;
    }

    @Override
    public String getAdType() {
        return "more";
    }
}
