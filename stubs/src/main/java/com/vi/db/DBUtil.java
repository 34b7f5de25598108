// Stand-in for the debug database viewer library (com.vi.db) the splash view's debug tap opens.
package com.vi.db;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

/**
 * Debug database viewer: openDB lists the app's databases (kept in opened) and logs them.
 */
public class DBUtil {
    public static String[] opened;

    public static void openDB(Context context) {
        opened = context.databaseList();
        Log.d("DBUtil", "databases: " + Arrays.toString(opened));
    }
}
