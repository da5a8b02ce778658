/*
 * Opens the more-apps wall and tells whether the ad data holds any "more" ads to fill it.
 */
package com.prirara.lib.adboost;

import android.content.Intent;

import com.prirara.lib.adboost.model.AdDataRepository;
import com.prirara.lib.adboost.ui.AdActivity;
import com.prirara.lib.adboost.ui.MoreActivity;
import com.prirara.lib.plugin.AppContextHolder;

/**
 * The more-apps wall.
 */
public class MoreAd {

    private static final MoreAd instance = new MoreAd();

    public static MoreAd getInstance() {
        return instance;
    }

    public boolean hasMore() {
        return !AdDataRepository.getAds("more").isEmpty();
    }

    public void show() {
        Intent intent = AdActivity.intent(AppContextHolder.context, MoreActivity.class);
        // The start comes from the application context, not an Activity, so the new Activity needs
        // a task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContextHolder.context.startActivity(intent);
    }
}
