/*
 * Builds a url-encoded form on the caller's thread and posts it on one background thread, so
 * reports go out one at a time in the order they were made. A failed request is only logged;
 * nothing is sent again.
 */
package com.prirara.lib.adboost.handler;

import android.net.Uri;
import android.text.TextUtils;

import com.prirara.lib.adboost.model.SelfAdData;
import com.prirara.lib.plugin.PurchaseConfig;
import com.prirara.lib.utils.Logger;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends the pages' shows, clicks and closes to the ad server at PurchaseConfig.host.
 */
public class AdStatsReporter {

    /**
     * With a single worker, a slow server holds every later report in the queue behind it.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Posts type, page, action and the ad's pkgname and res as a form to host + "/stats", off the
     * main thread. Nothing is sent while host is unset.
     */
    public static void report(String adType, String page, String action, SelfAdData ad) {
        // host is read once here, so the queued request uses the value it had when report was
        // called.
        final String host = PurchaseConfig.host;
        if (TextUtils.isEmpty(host)) {
            return;
        }
        Uri.Builder form = new Uri.Builder()
                .appendQueryParameter("type", adType)
                .appendQueryParameter("action", action);
        if (page != null) {
            form.appendQueryParameter("page", page);
        }
        if (ad != null) {
            form.appendQueryParameter("pkgname", ad.pkgname).appendQueryParameter("res", ad.res);
        }
        // The order is type, action, then page and the ad's fields when present. For example, type
        // "more", action "click", no page and an ad with pkgname "com.x" and res "a.png" give
        // type=more&action=click&pkgname=com.x&res=a.png.
        final String body = form.build().getEncodedQuery();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(host + "/stats").openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.getBytes("UTF-8"));
                    }
                    // This waits for the server's answer; the reply's body is never read.
                    connection.getResponseCode();
                    connection.disconnect();
                } catch (Exception e) {
                    Logger.logError(e);
                }
            }
        });
    }
}
