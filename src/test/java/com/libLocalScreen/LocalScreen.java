package com.libLocalScreen;

import android.app.Activity;

/**
 * Test double of the debug-screen library that YXHelper opens by reflection (class and method
 * names from the parameter store): it records the activity it was opened over.
 */
public class LocalScreen {
    public static Activity opened;

    public void test(Activity activity) {
        opened = activity;
    }
}
