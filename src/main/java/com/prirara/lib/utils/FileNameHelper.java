package com.prirara.lib.utils;

/**
 * Names of cached files.
 */
public class FileNameHelper {

    /**
     * Keeps letters, digits, '.', '-' and '_' and turns anything else (a url's '?', '=', '&')
     * into '_'.
     */
    public static String toCacheName(String name) {
        return name.replaceAll("[^A-Za-z0-9._-]", "_");
    }
}
