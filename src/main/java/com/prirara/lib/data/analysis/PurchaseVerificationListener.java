/*
 * Receives the result of a verification started by AdjustPurchaseAnalytics.verifyPurchase, reports
 * a status code to the caller and sends Adjust revenue events. The codes are 0 for passed, 1 for
 * failed, 2 for unknown and 3 for any other state. A passed purchase may first send a SKU event,
 * then every state looks up its own token in AdjustPurchaseAnalytics.revenueEventTokens and sends
 * one revenue event. The callback runs before any token lookup, so it fires even when no event is
 * sent.
 */
package com.prirara.lib.data.analysis;

import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.purchase.ADJPVerificationInfo;
import com.adjust.sdk.purchase.OnADJPVerificationFinished;
import com.prirara.lib.common.Logger;
import com.prirara.lib.data.model.PurchaseInfo;
import com.prirara.lib.data.analysis.platform.AdjustPlatform;

final class PurchaseVerificationListener implements OnADJPVerificationFinished {

    /**
     * Either may be null when constructed; the callback is checked before use, while the purchase
     * is used directly and was already checked as non-null in verifyPurchase.
     */
    final PurchaseCallBack callback;
    final PurchaseInfo purchase;

    PurchaseVerificationListener(PurchaseCallBack callback, PurchaseInfo purchase){
        this.callback = callback;
        this.purchase = purchase;
    }

    @Override
    public void onVerificationFinished(final ADJPVerificationInfo verificationInfo) {

        AdjustEvent adjustEvent;
        // Each case chooses a callback code and a revenue token key: passed gives 0 and "success",
        // failed 1 and "failed", unknown 2 and "unknow".
        switch (verificationInfo.getVerificationState()) {
            case ADJPVerificationStatePassed: {
                if (Logger.isDebug()) {
                    Logger.debug("AdjustPurchase -  onVerificationFinished ADJPVerificationStatePassed");
                }
                if (callback != null) {
                    callback.onVerificationFinished(0, verificationInfo.getMessage());
                }


                //需要额外对商品sku统计时才需要额外触发 ;
                String sku = purchase.getSku();
                if (Logger.isDebug()) {
                    Logger.debug("AdjustPurchase -  statistics sku: " + sku);
                }
                // The SKU event carries the same revenue as the main event; for example 4990000
                // micros in USD is reported as 4.99 USD.
                if (AdjustPurchaseAnalytics.skuEventTokens.containsKey(sku)) {
                    adjustEvent = new AdjustEvent(AdjustPurchaseAnalytics.skuEventTokens.get(sku));
                    // No order id here: Adjust drops a second event with the same order id, and the
                    // success event below carries it.
                    adjustEvent.addCallbackParameter("orderId", purchase.getOrderId());
                    adjustEvent.setRevenue(purchase.getPriceAmountMicros() / 1000000.0, purchase.getPriceCurrencyCode());
                    AdjustPlatform.trackEvent(adjustEvent);
                } else {
                    if (Logger.isDebug()) {
                        Logger.debug("AdjustPurchase -  statistics sku is not included!");
                    }
                }

                // When "success" has no token this returns after the SKU event may already have
                // been sent, so a SKU event can go out without a revenue event.
                if (AdjustPurchaseAnalytics.revenueEventTokens.containsKey("success")) {
                    adjustEvent = new AdjustEvent(AdjustPurchaseAnalytics.revenueEventTokens.get("success"));
                } else {
                    if (Logger.isDebug()) {
                        Logger.debug("AdjustPurchase -  has not set RevenueEventPassedToken");
                    }
                    return;
                }

                break;
            }
            case ADJPVerificationStateFailed: {
                if (Logger.isDebug()) {
                    Logger.debug("AdjustPurchase -  onVerificationFinished ADJPVerificationStateFailed");
                }
                if (callback != null) {
                    callback.onVerificationFinished(1, verificationInfo.getMessage());
                }

                if (AdjustPurchaseAnalytics.revenueEventTokens.containsKey("failed")) {
                    adjustEvent = new AdjustEvent(AdjustPurchaseAnalytics.revenueEventTokens.get("failed"));
                } else {
                    if (Logger.isDebug()) {
                        Logger.debug("AdjustPurchase -  has not set RevenueEventFailedToken");
                    }
                    return;
                }
                break;
            }
            case ADJPVerificationStateUnknown: {
                if (Logger.isDebug()) {
                    Logger.debug("AdjustPurchase -  onVerificationFinished ADJPVerificationStateUnknown");
                }
                if (callback != null) {
                    callback.onVerificationFinished(2, verificationInfo.getMessage());
                }
                // The key is spelled "unknow", so the configured string must use that exact key.
                if (AdjustPurchaseAnalytics.revenueEventTokens.containsKey("unknow")) {
                    adjustEvent = new AdjustEvent(AdjustPurchaseAnalytics.revenueEventTokens.get("unknow"));
                } else {
                    if (Logger.isDebug()) {
                        Logger.debug("AdjustPurchase -  has not set RevenueEventUnknownToken");
                    }
                    return;
                }
                break;
            }
            // Every other state lands here with code 3 and the key "other".
            default: {
                if (Logger.isDebug()) {
                    Logger.debug("AdjustPurchase -  onVerificationFinished ADJPVerificationStateNotVerified");
                }
                if (callback != null) {
                    callback.onVerificationFinished(3, verificationInfo.getMessage());
                }
                if (AdjustPurchaseAnalytics.revenueEventTokens.containsKey("other")) {
                    adjustEvent = new AdjustEvent(AdjustPurchaseAnalytics.revenueEventTokens.get("other"));
                } else {
                    if (Logger.isDebug()) {
                        Logger.debug("AdjustPurchase -  has not set RevenueEventNotVerifiedToken");
                    }
                    return;
                }
            }
        }

        if (Logger.isDebug()) {
            Logger.debug("AdjustPurchase -  start trackEvent of adjust purchase --");
        }
        // Shared tail for all four cases: only this event gets the order id set, plus an orderId
        // callback parameter and revenue as micros / 1,000,000 in the purchase currency, e.g.
        // 990000 micros EUR becomes 0.99 EUR.
        adjustEvent.setOrderId(purchase.getOrderId());
        adjustEvent.addCallbackParameter("orderId", purchase.getOrderId());
        adjustEvent.setRevenue(purchase.getPriceAmountMicros() / 1000000.0, purchase.getPriceCurrencyCode());
        // AdjustPlatform.trackEvent sends the event only if isValid is true and otherwise just
        // logs in debug builds.
        AdjustPlatform.trackEvent(adjustEvent);
    }
}
