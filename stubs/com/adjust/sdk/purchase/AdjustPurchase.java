// Stand-in for the Adjust purchase SDK (com.adjust.sdk.purchase), used for building and tests;
// it is not the SDK itself. No verification service is reached: every purchase is answered
// "not verified" unless a test has set the next answer.
package com.adjust.sdk.purchase;

import android.text.TextUtils;
import android.util.Log;

/**
 * Checks the configuration and answers purchase verifications on the calling thread.
 */
public class AdjustPurchase {

    private static final String TAG = "AdjustPurchase";

    private static ADJPConfig config;
    private static ADJPVerificationState nextState;
    private static String nextMessage;

    /**
     * A config with an app token other than 12 characters, or an environment other than
     * "sandbox" or "production", is logged and leaves the SDK uninitialised.
     */
    public static synchronized void init(ADJPConfig adjpConfig) {
        if (adjpConfig == null) {
            Log.e(TAG, "Missing config");
            return;
        }
        if (adjpConfig.appToken == null || adjpConfig.appToken.length() != 12) {
            Log.e(TAG, "Malformed app token '" + adjpConfig.appToken + "'");
            return;
        }
        if (!"sandbox".equals(adjpConfig.environment) && !"production".equals(adjpConfig.environment)) {
            Log.e(TAG, "Unknown environment '" + adjpConfig.environment + "'");
            return;
        }
        config = adjpConfig;
        log(ADJPLogLevel.INFO, "Initialised, app token " + adjpConfig.appToken + ", environment " + adjpConfig.environment);
    }

    /**
     * Answers not verified before init or without a sku or purchase token; otherwise gives the
     * answer a test set for this verification, or not verified.
     */
    public static synchronized void verifyPurchase(String sku, String purchaseToken, String developerPayload,
                                                   OnADJPVerificationFinished callback) {
        ADJPVerificationInfo info;
        if (config == null) {
            info = new ADJPVerificationInfo(ADJPVerificationState.ADJPVerificationStateNotVerified,
                    "Purchase not verified: the SDK is not initialised");
        } else if (TextUtils.isEmpty(sku) || TextUtils.isEmpty(purchaseToken)) {
            info = new ADJPVerificationInfo(ADJPVerificationState.ADJPVerificationStateNotVerified,
                    "Purchase not verified: missing sku or purchase token");
        } else if (nextState != null) {
            info = new ADJPVerificationInfo(nextState, nextMessage);
            nextState = null;
            nextMessage = null;
        } else {
            info = new ADJPVerificationInfo(ADJPVerificationState.ADJPVerificationStateNotVerified,
                    "Purchase not verified: no payment found for " + sku);
        }
        log(ADJPLogLevel.DEBUG, "Verification of " + sku + ": " + info.getVerificationState() + " " + info.getMessage());
        if (callback != null) {
            callback.onVerificationFinished(info);
        }
    }

    /**
     * For tests: the answer to the next verification that reaches the service, in place of not
     * verified.
     */
    public static synchronized void answerNextVerification(ADJPVerificationState state, String message) {
        nextState = state;
        nextMessage = message;
    }

    private static void log(ADJPLogLevel level, String message) {
        if (config != null && level.androidLogLevel >= config.logLevel.androidLogLevel) {
            Log.println(level.androidLogLevel, TAG, message);
        }
    }
}
