package com.brilavan.core.common.utils;

import org.json.JSONObject;

/**
 * Reads JSON fields with a default for missing ones.
 */
public class JsonUtils {

    public static String getString(JSONObject json, String key, String def) {
        // A value of another type is returned as its text rather than replaced by def.
        return json.optString(key, def);
    }

    public static int getInt(JSONObject json, String key, int def) {
        // Numbers and numeric strings are converted, with fractions truncated. Anything else gives
        // def.
        return json.optInt(key, def);
    }
}
