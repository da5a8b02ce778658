/*
 * Loads the settings file once, lazily and under a lock, and answers every later lookup from the
 * cached Properties.
 */
package com.prirara.lib.common;

import android.util.Log;

import com.prirara.lib.plugin.AppContextHolder;

import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the library's settings file, assets/prirara_config.properties. A missing key reads as
 * false or as an empty string.
 */
public class ConfigReader {

    static final String FILE = "prirara_config.properties";
    private static Properties properties;

    public static boolean getBoolean(String key) {
        // Only "true" in any letter case, after trimming, reads as true; "yes" or "1" read as
        // false.
        return Boolean.parseBoolean(getString(key).trim());
    }

    public static String getString(String key) {
        return load().getProperty(key, "");
    }

    private static synchronized Properties load() {
        if (properties == null) {
            Properties loaded = new Properties();
            try (InputStream in = AppContextHolder.context.getAssets().open(FILE)) {
                loaded.load(in);
            } catch (Exception e) {
                // A missing or unreadable file is logged and cached as empty, so it is not read
                // again and every key gets its default.
                Log.e("ConfigReader", "cannot read " + FILE, e);
            }
            properties = loaded;
        }
        return properties;
    }
}
