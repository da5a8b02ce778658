// Stand-in for the GameAnalytics Android SDK (com.gameanalytics.sdk), used for building and tests;
// it is not the SDK itself. Nothing is sent anywhere.
package com.gameanalytics.sdk;

import android.app.Activity;
import android.util.Log;

/**
 * Checks and keeps the game's keys; like the real SDK it is initialised once.
 */
public class GameAnalytics {

    private static final String TAG = "GameAnalytics";

    private static boolean eventSubmissionEnabled = true;
    private static boolean initialized;
    private static String gameKey;
    private static String secretKey;

    public static synchronized void setEnabledEventSubmission(boolean flag) {
        eventSubmissionEnabled = flag;
    }

    /**
     * Needs an Activity, a game key of 32 and a secret key of 40 hex characters; otherwise it
     * logs and stays uninitialised. A second call is ignored.
     */
    public static synchronized void initializeWithGameKey(Activity activity, String gameKey, String secretKey) {
        if (initialized) {
            Log.w(TAG, "SDK already initialized. Can only be called once.");
            return;
        }
        if (activity == null) {
            Log.e(TAG, "Initialize: an Activity is required");
            return;
        }
        if (gameKey == null || !gameKey.matches("[0-9a-fA-F]{32}")) {
            Log.e(TAG, "Initialize: invalid game key '" + gameKey + "'");
            return;
        }
        if (secretKey == null || !secretKey.matches("[0-9a-fA-F]{40}")) {
            Log.e(TAG, "Initialize: invalid secret key");
            return;
        }
        GameAnalytics.gameKey = gameKey;
        GameAnalytics.secretKey = secretKey;
        initialized = true;
        Log.i(TAG, "Initialized game " + gameKey + ", event submission " + (eventSubmissionEnabled ? "on" : "off"));
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    public static synchronized boolean isEventSubmissionEnabled() {
        return eventSubmissionEnabled;
    }
}
