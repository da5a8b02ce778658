/*
 * Sends a clicked ad's user to the store page of its app, tagging the link with a referrer whose
 * medium is the ad type.
 */
package com.prirara.lib.adboost.handler;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.prirara.lib.adboost.model.SelfAdData;

/**
 * Opens the store page of a clicked ad.
 */
public class AdClickHandler {

    public static void handleClick(Activity activity, SelfAdData ad, String adType) {
        // e.g. pkgname "com.x" and type "more" give
        // details?id=com.x&referrer=utm_source%3Dadboost%26utm_medium%3Dmore.
        String query = "details?id=" + ad.pkgname + "&referrer=utm_source%3Dadboost%26utm_medium%3D" + adType;
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + query)));
        } catch (ActivityNotFoundException e) {
            // No store app: the store's web page.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/" + query)));
        }
    }
}
