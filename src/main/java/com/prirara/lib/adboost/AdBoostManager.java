package com.prirara.lib.adboost;

/**
 * State shared by the ad pages.
 */
public class AdBoostManager {

    private static final AdBoostManager instance = new AdBoostManager();

    /**
     * True while an exit page is shown.
     */
    public boolean exitPageShowing;

    public static AdBoostManager getInstance() {
        return instance;
    }
}
