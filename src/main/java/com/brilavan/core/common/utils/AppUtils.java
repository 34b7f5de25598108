package com.brilavan.core.common.utils;

import android.content.Context;

import java.io.File;

/**
 * App-level account helpers.
 */
public class AppUtils {

    /**
     * Logs the user out of this install: clears every preferences file the app stored.
     */
    public static void logout(Context context) {
        File[] files = new File(context.getApplicationInfo().dataDir, "shared_prefs").listFiles();
        // listFiles returns null when the directory is missing, leaving nothing to clear.
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            if (name.endsWith(".xml")) {
                // "settings.xml" becomes "settings". commit writes synchronously, so every file is
                // cleared before return.
                context.getSharedPreferences(name.substring(0, name.length() - 4), Context.MODE_PRIVATE).edit().clear().commit();
            }
        }
    }
}
