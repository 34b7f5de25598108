package com.brilavan.core.common.utils;

import android.content.Context;
import android.text.TextUtils;

/**
 * Maps a logical resource name (asset, list file, library or class name) to the name it ships
 * under. This build ships every resource under its logical name, so a name maps to itself.
 */
public class ConfigReader {

    private static final ConfigReader instance = new ConfigReader();

    /**
     * The context is ignored, and every call returns the one shared instance.
     */
    public static ConfigReader getInstance(Context context) {
        return instance;
    }

    public String getString(String key) {
        return key;
    }

    public String getString(String key, boolean flag) {
        return getString(key);
    }

    /**
     * An empty or null key yields def instead of the key itself.
     */
    public String getString(String key, String def) {
        return TextUtils.isEmpty(key) ? def : getString(key);
    }
}
