package com.prirara.lib.plugin;

import android.app.Application;
import android.content.Context;

/**
 * The application that uses the library, handed in by it at start-up.
 */
public class AppContextHolder {

    public static Application application;
    public static Context context;
}
