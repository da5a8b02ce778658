/*
 * Reads the game and secret keys from the settings file and starts GameAnalytics with them. Event
 * submission is switched on or off from collectForOverseaOrder before the SDK is initialized.
 */
package com.prirara.lib.data.analysis.platform;

import android.app.Activity;

import com.gameanalytics.sdk.GameAnalytics;
import com.prirara.lib.common.ConfigReader;
import com.prirara.lib.common.Logger;

/**
 * Starts GameAnalytics with the settings file's keys.
 */
public class GameAnalyticsPlatform {

    /**
     * Whether GameAnalytics submits events; set by the app before start.
     */
    public static boolean collectForOverseaOrder;

    public static void init(Activity activity) {
        String gameKey = ConfigReader.getString("GAMEANALYTICS_GAMEKEY");
        String secretKey = ConfigReader.getString("GAMEANALYTICS_SECRETKEY");
        // Only the flag and the game key are logged, and only in debug mode; the secret key is
        // never written.
        if (Logger.isDebug()) {
            Logger.debug("GameAnalyticsPla collect=" + collectForOverseaOrder + ", gameKey=" + gameKey);
        }
        GameAnalytics.setEnabledEventSubmission(collectForOverseaOrder);
        GameAnalytics.initializeWithGameKey(activity, gameKey, secretKey);
    }
}
