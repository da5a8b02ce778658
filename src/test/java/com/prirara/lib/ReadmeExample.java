/*
 * Runs the library the way an app would, under Robolectric, and prints what each page shows
 * instead of asserting. It first sets up the permission and Facebook settings that a real app's
 * manifest would supply, then fills the static holders the library reads. Next it starts three ad
 * pages one after another, rendering each one before starting the next. Finally it drives the
 * analytics calls in the order an app makes them.
 */
package com.prirara.lib;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.prirara.lib.adboost.module.OfferModule;
import com.prirara.lib.adboost.ui.AdActivity;
import com.prirara.lib.adboost.ui.InterstitialPage;
import com.prirara.lib.adboost.ui.OfferActivity;
import com.prirara.lib.data.analysis.AnalyticsManager;
import com.prirara.lib.data.analysis.PurchaseCallBack;
import com.prirara.lib.data.analysis.platform.AdjustPlatform;
import com.prirara.lib.data.model.PurchaseInfo;
import com.prirara.lib.plugin.AppContextHolder;
import com.prirara.lib.plugin.PluginHost;
import com.prirara.lib.plugin.PurchaseConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's example, run under Robolectric as the app's host: mvn -B -q test -Dtest=ReadmeExample
 */
@RunWith(RobolectricTestRunner.class)
public class ReadmeExample {

    @Test
    public void run() {
        // What a device and the app's manifest would give
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The permission is granted on the activity's own application, which is the same object
        // later stored in AppContextHolder.
        Application application = activity.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.INTERNET);
        // The id and token are set before sdkInitialize, which reads them.
        FacebookSdk.setApplicationId("1234567890");
        FacebookSdk.setClientToken("0123456789abcdef");
        FacebookSdk.sdkInitialize(application);

        // The README's example
        AppContextHolder.application = application;
        AppContextHolder.context = application;
        // These statics are filled before the first page is started or analytics call is made.
        PluginHost.currentActivity = activity;

        // startActivity only records the intent under Robolectric, and show() consumes it right
        // away, so every start is followed by its show.
        activity.startActivity(AdActivity.intent(activity, InterstitialPage.class)
                .putExtra("page", "level").putExtra("unique_id", "1"));
        show();
        activity.startActivity(AdActivity.intent(activity, InterstitialPage.class)
                .putExtra("page", "exit").putExtra("show_ad", true));
        show();
        // The offer wall is opened for task type 0.
        activity.startActivity(AdActivity.intent(activity, OfferActivity.class).putExtra("ad_task_type", 0));
        show();

        // Analytics calls follow the app's lifecycle: init, the settings, start, then resume
        // before any tracking, with pause and destroy at the end.
        AnalyticsManager.init();
        AnalyticsManager.setUmengReportPolicy(1);
        AnalyticsManager.setGameAnalyticsCollect(true);
        AnalyticsManager.start(activity);
        AnalyticsManager.onResume(activity);
        AdjustPlatform.trackEventToken("levelup12345");
        // Maps each verification state to a revenue event token as comma-separated name:token
        // pairs; this must be set before trackPurchase reads it.
        PurchaseConfig.adjustRevenueTokens = "success:successtoken,failed:failedtoken1,unknow:unknowntoken,other:othertoken12";
        // The price is in millionths of the currency: 990000 is tracked as 0.99 USD.
        AnalyticsManager.trackPurchase(new PurchaseInfo("gem_pack", "token", "payload", "GPA.1", "USD", 990000),
                new PurchaseCallBack() {
                    @Override
                    public void onVerificationFinished(int code, String message) {
                        System.out.println("purchase verification: " + code + " " + message);
                    }
                });
        AnalyticsManager.onPause(activity);
        AnalyticsManager.onDestroy(activity);
    }

    // Robolectric starts no Activity by itself: this runs the one just started and prints what it shows
    private static void show() {
        // Takes the oldest started intent that has not yet been consumed.
        Intent intent = shadowOf(AppContextHolder.application).getNextStartedActivity();
        // setup() takes the page through create, start and resume, so its views exist before they
        // are printed.
        AdActivity page = Robolectric.buildActivity(AdActivity.class, intent).setup().get();
        StringBuilder out = new StringBuilder(intent.getStringExtra(AdActivity.EXTRA_PAGE_CLASS) + ":");
        print(page.findViewById(android.R.id.content), out);
        System.out.println(out);
    }

    /**
     * Walks the view tree depth first and prints a web view's url, text in brackets and the
     * resource name of each image view that has an id. WebView is checked first because it is also
     * a ViewGroup, whose children would otherwise be walked. An image view without an id, or any
     * other non-group view, prints nothing.
     */
    private static void print(View view, StringBuilder out) {
        if (view instanceof WebView) {
            out.append(" page ").append(shadowOf((WebView) view).getLastLoadedUrl());
            // Only the offer wall registers an OfferModule under this name, so only its JSON gets
            // printed.
            Object bridge = shadowOf((WebView) view).getJavascriptInterface("OfferBridge");
            if (bridge instanceof OfferModule) {
                out.append(" showing ").append(((OfferModule) bridge).getOfferJson());
            }
        } else if (view instanceof TextView) {
            out.append(" [").append(((TextView) view).getText()).append(']');
        } else if (view instanceof ImageView && view.getId() != View.NO_ID) {
            out.append(" image ").append(view.getResources().getResourceEntryName(view.getId()));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
