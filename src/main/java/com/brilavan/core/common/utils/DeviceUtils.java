package com.brilavan.core.common.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Device facts.
 */
public class DeviceUtils {

    /**
     * Builds a new ScreenSize on every call; nothing is cached.
     */
    public static ScreenSize getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new ScreenSize(metrics.widthPixels, metrics.heightPixels);
    }
}
