/*
 * One Activity class serves every ad page. The intent names the page class, onCreate builds the
 * page by reflection, and each lifecycle call and the back key are handed on to it.
 */
package com.prirara.lib.adboost.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Hosts one ad page, named by the intent's EXTRA_PAGE_CLASS (the interstitial when absent), and
 * hands it the Activity's lifecycle.
 */
public class AdActivity extends Activity {

    public static final String EXTRA_PAGE_CLASS = "page_class";

    AdPageLifecycle page;

    /**
     * e.g. intent(context, MoreActivity.class) stores "com.prirara.lib.adboost.ui.MoreActivity"
     * under EXTRA_PAGE_CLASS.
     */
    public static Intent intent(Context context, Class<? extends AdPageLifecycle> pageClass) {
        return new Intent(context, AdActivity.class).putExtra(EXTRA_PAGE_CLASS, pageClass.getName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String pageClass = getIntent().getStringExtra(EXTRA_PAGE_CLASS);
        try {
            // The page class needs a public no-argument constructor. An unknown class, or one that
            // is not an ad page, stops the Activity with an exception.
            page = pageClass == null ? new InterstitialPage() : (AdPageLifecycle) Class.forName(pageClass).newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("not an ad page: " + pageClass, e);
        }
        page.onCreate(this, savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        page.onResume();
    }

    @Override
    public void onBackPressed() {
        // The page decides: false keeps the Activity open, while true lets the default handling
        // finish it.
        if (page.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        page.onSaveInstanceState(outState);
    }
}
