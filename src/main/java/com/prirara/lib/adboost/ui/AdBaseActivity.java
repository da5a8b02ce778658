package com.prirara.lib.adboost.ui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.prirara.lib.utils.bridge.JsBridge;

/**
 * A page shown as web content: the more-apps wall, the offer wall and the task detail.
 */
public abstract class AdBaseActivity implements AdPageLifecycle {

    protected WebView webView;

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        webView = new WebView(activity);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        activity.setContentView(webView);
        JsBridge.getInstance().attach(webView, this);
    }

    /**
     * The bridge follows the page in front, and refresh() binds it again.
     */
    @Override
    public void onResume() {
        JsBridge.getInstance().attach(webView, this);
        refresh();
    }

    public void refresh() {
        webView.reload();
    }

    @Override
    public boolean onBackPressed() {
        if (shouldCloseOnBack()) {
            onClose();
            return true;
        }
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        onSaveState(outState);
    }

    public abstract void onSaveState(Bundle bundle);

    public boolean shouldCloseOnBack() {
        return true;
    }

    public abstract String getAdType();
}
