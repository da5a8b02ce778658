package com.prirara.lib.data.analysis;

/**
 * Told the result of a purchase verification: code 0 passed, 1 failed, 2 unknown, 3 not verified.
 */
public interface PurchaseCallBack {

    void onVerificationFinished(int code, String message);
}
