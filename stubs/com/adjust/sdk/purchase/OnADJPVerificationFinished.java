// Stand-in for the Adjust purchase SDK (com.adjust.sdk.purchase), used for building and tests;
// it is not the SDK itself.
package com.adjust.sdk.purchase;

/**
 * Receives the result of AdjustPurchase.verifyPurchase.
 */
public interface OnADJPVerificationFinished {

    void onVerificationFinished(ADJPVerificationInfo info);
}
