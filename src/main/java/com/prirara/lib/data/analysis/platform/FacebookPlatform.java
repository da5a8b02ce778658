package com.prirara.lib.data.analysis.platform;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.facebook.appevents.AppEventsLogger;
import com.prirara.lib.common.Logger;
import com.prirara.lib.plugin.AppContextHolder;

/**
 * Activates app event logging with the Facebook SDK when its manifest flag allows it.
 */
public class FacebookPlatform {

    public static void init() {

        // readMetaFlag returns true unless the manifest sets the key to false, so the switch
        // defaults to on.
        boolean sw = readMetaFlag("FACEBOOK_SWITCH");
        if (Logger.isDebug()) {
            Logger.debug("FacebookPla switch==>" + sw);
        }
        if (!sw) {
            return;
        }
        // Without an application context, activation is skipped with a warning.
        if (AppContextHolder.application != null) {
            try {
                AppEventsLogger.activateApp(AppContextHolder.application);
            } catch (Exception e) {
                Logger.error(e);
            }
        } else {
            Logger.warn("appplication is null!!!");
        }
    }

    //@param key meta key
    //@return boolean value; default: true;
    public static boolean readMetaFlag(String key) {

        if (TextUtils.isEmpty(key)) {
            return false;
        }

        Context context = AppContextHolder.application;
        // A missing key, missing meta-data or a failed lookup reads as true.
        try {
            // This will only find info that came from the manifest.
            ApplicationInfo appInfo = context.getPackageManager().
                    getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null && appInfo.metaData != null) {
                return appInfo.metaData.getBoolean(key, true);
            }
        } catch (Exception e) {
            Logger.error("Get Meta_Data Info error:", e);
        }
        return true;
    }
}
