/*
 * Holds one purchase's store fields, fixed once built. The getters hand back exactly what the
 * constructor received; nothing here checks or converts them.
 */
package com.prirara.lib.data.model;

/**
 * A purchase as the app hands it in, with the price in micros of the currency unit.
 */
public class PurchaseInfo {

    private final String sku;
    private final String purchaseToken;
    private final String developerPayload;
    private final String orderId;
    private final String priceCurrencyCode;
    /**
     * This is a long so that large prices fit. For example, 2999.99 is 2,999,990,000 micros, past
     * int's limit of 2,147,483,647.
     */
    private final long priceAmountMicros;

    /**
     * Every argument is stored as given, nulls included.
     */
    public PurchaseInfo(String sku, String purchaseToken, String developerPayload, String orderId,
                        String priceCurrencyCode, long priceAmountMicros) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
        this.developerPayload = developerPayload;
        this.orderId = orderId;
        this.priceCurrencyCode = priceCurrencyCode;
        this.priceAmountMicros = priceAmountMicros;
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    /**
     * 990000 micros is 0.99 of the currency.
     */
    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }
}
