/*
 * Exposes the more-apps wall to its page's script. The list is read straight on the calling
 * thread, while item clicks and closing are posted to the main thread, where the page's views may
 * be touched.
 */
package com.prirara.lib.adboost.module;

import android.webkit.JavascriptInterface;

import com.prirara.lib.adboost.ui.MoreActivity;
import com.prirara.lib.plugin.PluginHost;
import com.prirara.lib.utils.bridge.JsBridge;

/**
 * What morewall.htm calls as MoreBridge.
 */
public class MoreModule {

    /**
     * This takes whatever page the bridge holds when the module is built; a page of another kind
     * makes the cast fail.
     */
    private final MoreActivity page = (MoreActivity) JsBridge.getInstance().getPage();

    @JavascriptInterface
    public String getMoreJson() {
        return page.getMoreJson().toString();
    }

    @JavascriptInterface
    public void onItemClick(final int number) {
        PluginHost.post(new Runnable() {
            @Override
            public void run() {
                page.onItemClick(number);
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
