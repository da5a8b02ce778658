package com.prirara.lib.adboost.model;

import java.util.Map;

/**
 * How the interstitials behave, from the ad data file.
 */
public class AdPolicy {

    /**
     * Taps and back close nothing for this long; 0 picks a short random delay, below 0 back
     * never closes.
     */
    public int closeDelaySeconds;
    /**
     * The home interstitial's layout: 1 random, 2 and 3 fixed, 0 also allows the other
     * orientation's image.
     */
    public int layoutStyle;
    Map<String, LayoutConfig> layouts;

    public static AdPolicy getInstance() {
        return AdDataRepository.load().policy;
    }

    public LayoutConfig getLayoutConfig(String name) {
        return layouts == null ? null : layouts.get(name);
    }
}
