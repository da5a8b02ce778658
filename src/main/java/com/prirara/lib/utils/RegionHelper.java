/*
 * Reports the country part of the default locale.
 */
package com.prirara.lib.utils;

import java.util.Locale;

/**
 * The device's country.
 */
public class RegionHelper {

    public static String getRegion() {
        return Locale.getDefault().getCountry();
    }
}
