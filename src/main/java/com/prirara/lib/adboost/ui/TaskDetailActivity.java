/*
 * Drives a standalone task detail page for one offer task. onCreate loads taskdetail.htm, binds
 * DetailModule under the OfferBridge name and sends the same offer displayed broadcast as the
 * offer wall. getDetailJson fetches the task for the intent's task type from AdDataRepository on
 * first use, keeps it in this instance and builds the detail fields from it. startTask and onClose
 * act on that same task, so startTask does nothing until getDetailJson has found one.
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
import com.prirara.lib.adboost.model.SelfAdData;
import com.prirara.lib.adboost.module.DetailModule;
import com.prirara.lib.plugin.AppContextHolder;
import com.prirara.lib.plugin.PurchaseConfig;
import com.prirara.lib.utils.FileCache;
import com.prirara.lib.utils.FileNameHelper;
import com.prirara.lib.utils.Logger;
import com.prirara.lib.utils.bridge.JsBridge;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task details page front end
 */
public class TaskDetailActivity extends AdBaseActivity {

    /**
     * The task type comes from this page's intent when it is present; like the task, it belongs
     * to this instance.
     */
    private int taskType;
    /**
     * Null until getDetailJson gets a task from AdDataRepository; after that the same task is
     * reused rather than fetched again.
     */
    private SelfAdData task;

    private Activity activity;
    private String uniqueId;

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        super.onCreate(activity, savedInstanceState);
        this.activity = activity;
        if (null != activity && null != activity.getIntent()) {
            uniqueId = activity.getIntent().getStringExtra("unique_id");
            // A missing extra gives 0, which getDetailJson passes to getTaskAd.
            taskType = activity.getIntent().getIntExtra("ad_task_type", 0);
        }

        try {
            webView.loadUrl(getDetailUrl());
            JsBridge.getInstance().clear();
            // Reuses the OfferBridge name but registers DetailModule, replacing whatever the
            // shared bridge held.
            JsBridge.getInstance().bind("OfferBridge").register(DetailModule.class);
            // The displayed broadcast goes through this activity and is skipped when activity is
            // null, whereas the dismissed one in onClose uses the app context.
            if (null != activity) {
                String packageName = activity.getPackageName();
                Intent intent = new Intent(packageName + ".offer.displayed:" + uniqueId);
                activity.sendBroadcast(intent);
            }
        } catch (Exception e) {
            Logger.logError(e);
        }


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
            // The close event names the task's package and passes the task to the report; any
            // exception raised here is logged.
            Logger.logEvent("adboost", "offer", null, "close==>" + task.pkgname);
            if (AdBoostConfig.statsEnabled) {
                AdStatsReporter.report("offer", null, "close", task);
            }
        } catch (Exception e) {
            Logger.logError(e);
        }

    }

    private String getDetailUrl() {
        return "file:///" + AdBoostConfig.htmlDir + File.separator + "taskdetail.htm";
    }

    public JSONObject getDetailJson() {
        JSONObject object = new JSONObject();
        // The first call fetches the task; a null result leaves task null, so the next call tries
        // again.
        if (null == task) {
            SelfAdData data = AdDataRepository.getTaskAd(taskType);
            if (null != data) {
                task = data;
            }
        }

        if (null != task) {
            try {
                task.res = task.icon;
                String offerTipEarn = activity.getString(R.string.magic_offer_tip_earn);
                String offerNext = activity.getString(R.string.magic_offer_next);

                // showTaskTitle is 1 here, while OfferActivity sends 0 for the same page.
                object.putOpt("showTaskTitle", 1);
                if (AdBoostConfig.exchangeEnabled) {//is exchange
                    // The earned amount is coins times exchangeRate truncated by the int cast,
                    // e.g. a product of 2.5 shows as 2.
                    object.putOpt("offerTipEarn", offerTipEarn + " " + (int) (task.coins * AdBoostConfig.exchangeRate));
                    object.putOpt("offerCoins", AdBoostConfig.coinName);
                } else {
                    object.putOpt("offerTipEarn", offerNext);
                    object.putOpt("offerCoins", "");
                }
                // Icon: the cached file named from the url's last path segment, else the remote
                // url, else the bundled placeholder.
                if (FileCache.getInstance().isCached(task.iconurl)) {
                    int idx = task.iconurl.lastIndexOf("/") == -1 ? 0 : (task.iconurl.lastIndexOf("/") + 1);
                    String name = task.iconurl.substring(idx);
                    object.putOpt("icon", "file://" + PurchaseConfig.iconCacheDir + FileNameHelper.toCacheName(name));
                } else if (!TextUtils.isEmpty(task.iconurl)) {
                    object.putOpt("icon", task.iconurl);
                } else {
                    object.putOpt("icon", "file:///android_res/drawable/magic_placeholder.png");
                }
                // Offer-specific description and title are used when non-empty; otherwise the
                // general ad fields are used.
                if (!TextUtils.isEmpty(task.offer_ldesc)) {
                    object.putOpt("ldesc", task.offer_ldesc);
                } else {
                    object.putOpt("ldesc", task.ldesc);
                }
                if (!TextUtils.isEmpty(task.offer_sdesc)) {
                    object.putOpt("sdesc", task.offer_sdesc);
                } else {
                    object.putOpt("sdesc", task.sdesc);
                }
                if (!TextUtils.isEmpty(task.offer_title)) {
                    object.putOpt("title", task.offer_title);
                } else {
                    object.putOpt("title", task.title);
                }
                try {
                    // Each successful build reports a show for this task, so repeated calls report
                    // again.
                    Logger.logEvent("adboost", "offer", null, "show==>" + task.pkgname);
                    if (AdBoostConfig.statsEnabled) {
                        AdStatsReporter.report("offer", null, "show", task);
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

    /**
     * Received click task event
     */
    public void startTask() {
        if (null != task) {
            task.res = task.icon;
            // The start time in whole seconds (milliseconds divided by 1000, remainder dropped) is
            // stored on the task before the click is handled.
            task.taskStartTime = System.currentTimeMillis() / 1000;//second
            // handleClick sits outside the try, so an exception there propagates and the click is
            // not reported.
            AdClickHandler.handleClick(activity, task, "offer");

            try {
                if (AdBoostConfig.statsEnabled) {
                    AdStatsReporter.report(getAdType(), null, "click", task);
                }
            } catch (Exception e) {
                Logger.logError(e);
            }
        }
    }

    @Override
    public void onSaveState(Bundle bundle) {

    }

    @Override
    public boolean shouldCloseOnBack() {
        // Back always closes; this page has no inner view to return to.
        return true;
    }

    @Override
    public String getAdType() {
        return "offer";
    }

}
