package com.brilavan.core.common.utils;

import android.content.SharedPreferences;

/**
 * The SDK's key-value store (one preferences file). Static getters and putters, and getStore()
 * for callers that hold the store itself; both reach the same file.
 */
public class PrefsManager {

    /**
     * Changing this name moves every value to a new, empty file.
     */
    static final String FILE = "sdk_prefs";
    private static final Store store = new Store();

    /**
     * Writes are applied at once; there is no separate commit step.
     */
    public static class Store {
        /**
         * The file is looked up on each call instead of cached, so the store works before
         * SpUtils.init and uses its context once it is set.
         */
        private SharedPreferences prefs() {
            return SpUtils.prefs(FILE);
        }

        public String getString(String key, String def) {
            return prefs().getString(key, def);
        }

        public void putString(String key, String value) {
            // apply() updates memory at once and writes to disk in the background, so a read right
            // after sees the new value.
            prefs().edit().putString(key, value).apply();
        }
    }

    public static Store getStore() {
        return store;
    }

    public static String getString(String key, String def) {
        return store.getString(key, def);
    }

    public static void putString(String key, String value) {
        store.putString(key, value);
    }

    /**
     * These typed accessors use the same file as the Store. Reading a key with a different type
     * than it was stored with throws ClassCastException.
     */
    public static int getInt(String key, int def) {
        return store.prefs().getInt(key, def);
    }

    public static void putInt(String key, int value) {
        store.prefs().edit().putInt(key, value).apply();
    }

    public static long getLong(String key, long def) {
        return store.prefs().getLong(key, def);
    }

    public static void putLong(String key, long value) {
        store.prefs().edit().putLong(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean def) {
        return store.prefs().getBoolean(key, def);
    }

    public static void putBoolean(String key, boolean value) {
        store.prefs().edit().putBoolean(key, value).apply();
    }
}
