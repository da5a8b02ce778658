// Stand-in for the Adjust purchase SDK (com.adjust.sdk.purchase), used for building and tests;
// it is not the SDK itself.
package com.adjust.sdk.purchase;

/**
 * The app token and environment ("sandbox" or "production") that AdjustPurchase.init checks.
 */
public class ADJPConfig {

    final String appToken;
    final String environment;
    ADJPLogLevel logLevel = ADJPLogLevel.INFO;

    public ADJPConfig(String appToken, String environment) {
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setLogLevel(ADJPLogLevel logLevel) {
        this.logLevel = logLevel;
    }
}
