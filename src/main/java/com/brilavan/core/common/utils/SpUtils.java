package com.brilavan.core.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.brilavan.core.kinetic.manager.CoreManager;

import java.util.Set;

/**
 * SharedPreferences helper: values in a named file, or in the default file for the two-argument
 * forms. Works before init(): the context then comes from CoreManager's application, which is set
 * in Application.attachBaseContext.
 */
public class SpUtils {

    private static final String DEFAULT_FILE = "sp_utils";
    /**
     * Holds the application context, so keeping it in a static field does not pin an activity.
     */
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    static SharedPreferences prefs(String file) {
        // Before init(), CoreManager's application must already be set. With neither, ctx is null
        // and this call throws.
        Context ctx = context != null ? context : CoreManager.instance().getApplication();
        return ctx.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static void put(String key, Set<String> value) {
        prefs(DEFAULT_FILE).edit().putStringSet(key, value).apply();
    }

    /**
     * Uses the default file, not PrefsManager's. The returned set must not be modified; copy it
     * before changing it.
     */
    public static Set<String> getStringSet(String key, Set<String> def) {
        return prefs(DEFAULT_FILE).getStringSet(key, def);
    }

    public static String getString(String file, String key, String def) {
        return prefs(file).getString(key, def);
    }

    public static void putString(String file, String key, String value) {
        prefs(file).edit().putString(key, value).apply();
    }

    public static int getInt(String file, String key, int def) {
        return prefs(file).getInt(key, def);
    }

    public static void putInt(String file, String key, int value) {
        prefs(file).edit().putInt(key, value).apply();
    }

    public static void putBoolean(String file, String key, boolean value) {
        prefs(file).edit().putBoolean(key, value).apply();
    }
}
