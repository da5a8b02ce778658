package com.prirara.lib.utils;

import com.google.gson.Gson;

/**
 * Turns objects into the JSON the web pages read.
 */
public class JsonHelper {

    private static final Gson gson = new Gson();

    public static String toJson(Object object) {
        return gson.toJson(object);
    }
}
