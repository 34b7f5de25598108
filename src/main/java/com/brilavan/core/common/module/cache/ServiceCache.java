package com.brilavan.core.common.module.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

/**
 * Decides whether the cached module class names are stale: they are rescanned once per
 * installed build (version code and last update time).
 */
public class ServiceCache {
    private static final String PREFS = "module_service_cache";

    private static String buildKey(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // versionCode 42 and lastUpdateTime 1234 give "42_1234". Reinstalling the same version
            // still changes the key.
            return info.versionCode + "_" + info.lastUpdateTime;
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean needsRescan(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // With nothing stored, getString returns null, so a first run always rescans.
        return !buildKey(context).equals(sp.getString("build", null));
    }

    public static void markScanned(Context context) {
        // apply writes asynchronously.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("build", buildKey(context)).apply();
    }
}
