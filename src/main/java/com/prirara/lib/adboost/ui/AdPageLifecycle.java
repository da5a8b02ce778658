package com.prirara.lib.adboost.ui;

import android.app.Activity;
import android.os.Bundle;

/**
 * An ad page, run by the Activity that hosts it (AdActivity).
 */
public interface AdPageLifecycle {

    void onCreate(Activity activity, Bundle savedInstanceState);

    void onResume();

    void onClose();

    /**
     * Returns true when the host should go on with its own back handling, which finishes it.
     */
    boolean onBackPressed();

    void onSaveInstanceState(Bundle outState);
}
