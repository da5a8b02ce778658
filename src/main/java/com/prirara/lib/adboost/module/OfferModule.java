/*
 * Gives the offer wall's pages their data and actions. The JSON getters answer on the script's
 * calling thread. Each action is posted to the main thread, so it runs after the call has returned
 * to the script, in the order the script made its calls.
 */
package com.prirara.lib.adboost.module;

import android.webkit.JavascriptInterface;

import com.prirara.lib.adboost.ui.OfferActivity;
import com.prirara.lib.plugin.PluginHost;
import com.prirara.lib.utils.bridge.JsBridge;

/**
 * What offerwall.htm and taskdetail.htm call as OfferBridge on the offer wall.
 */
public class OfferModule {

    /**
     * Fixed when the module is built; it stays this page even if the bridge later follows another.
     */
    private final OfferActivity page = (OfferActivity) JsBridge.getInstance().getPage();

    @JavascriptInterface
    public String getOfferJson() {
        return page.getOfferJson().toString();
    }

    @JavascriptInterface
    public String getTaskJson() {
        return page.getTaskJson().toString();
    }

    @JavascriptInterface
    public void selectOffer(final int number) {
        PluginHost.post(new Runnable() {
            @Override
            public void run() {
                page.selectOffer(number);
            }
        });
    }

    @JavascriptInterface
    public void clickSelectedOffer() {
        PluginHost.post(new Runnable() {
            @Override
            public void run() {
                // This acts on the offer chosen by an earlier selectOffer. Both go through the
                // same main-thread queue, so a select sent first is applied first.
                page.clickSelectedOffer();
            }
        });
    }

    @JavascriptInterface
    public void openTaskDetail(final int number) {
        PluginHost.post(new Runnable() {
            @Override
            public void run() {
                page.openTaskDetail(number);
            }
        });
    }

    @JavascriptInterface
    public void reloadWall() {
        PluginHost.post(new Runnable() {
            @Override
            public void run() {
                page.reloadWall();
            }
        });
    }

    @JavascriptInterface
    public void close() {
        PluginHost.post(new Runnable() {
            @Override
            public void run() {
                page.close();
            }
        });
    }
}
