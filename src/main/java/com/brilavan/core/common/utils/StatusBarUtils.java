package com.brilavan.core.common.utils;

import android.content.Context;

/**
 * Status bar helpers.
 */
public class StatusBarUtils {

    /**
     * The system status bar height in pixels; 0 when the system does not define it.
     */
    public static int getStatusBarHeight(Context context) {
        // Looks the dimen up by name in the framework resources. An id of 0 means it is not
        // defined.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
