package com.prirara.lib.adboost.module;

import android.webkit.JavascriptInterface;

import com.prirara.lib.adboost.ui.TaskDetailActivity;
import com.prirara.lib.plugin.PluginHost;
import com.prirara.lib.utils.bridge.JsBridge;

/**
 * What taskdetail.htm calls as OfferBridge when the task detail stands alone: the names the offer
 * wall answers, mapped to TaskDetailActivity.
 */
public class DetailModule {

    private final TaskDetailActivity page = (TaskDetailActivity) JsBridge.getInstance().getPage();

    @JavascriptInterface
    public String getTaskJson() {
        return page.getDetailJson().toString();
    }

    @JavascriptInterface
    public void clickSelectedOffer() {
        PluginHost.post(new Runnable() {
            @Override
            public void run() {
                page.startTask();
            }
        });
    }

    /**
     * There is no wall behind a standalone detail page: its back button closes it.
     */
    @JavascriptInterface
    public void reloadWall() {
        PluginHost.post(new Runnable() {
            @Override
            public void run() {
                page.close();
            }
        });
    }
}
