// Stand-in for the debug-screen library (com.libLocalScreen) that YXHelper.showDebugDialog opens by reflection.
package com.libLocalScreen;

import android.app.Activity;
import android.util.Log;

/**
 * The debug screen, opened over an activity by its default method "test": it records the activity
 * it was opened over (kept in opened) and logs it.
 */
public class LocalScreen {
    public static Activity opened;

    public void test(Activity activity) {
        opened = activity;
        Log.d("LocalScreen", "debug screen over " + activity);
    }
}
