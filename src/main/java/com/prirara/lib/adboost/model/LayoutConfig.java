package com.prirara.lib.adboost.model;

import java.util.List;

/**
 * The layouts one kind of interstitial may use, in order of priority, and its close button.
 */
public class LayoutConfig {

    /**
     * Milliseconds; the close button shows at a random time between half of it and all of it.
     */
    public int closeShowDelay;
    /**
     * 0 random, 1 horizontally centred, 2 in a corner.
     */
    public int closeStyle;
    List<Layout> layouts;

    public List<Layout> getLayouts() {
        return layouts;
    }

    public static class Layout {

        public String name;
    }
}
