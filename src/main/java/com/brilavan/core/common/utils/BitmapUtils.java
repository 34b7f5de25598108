package com.brilavan.core.common.utils;

import android.graphics.Bitmap;

/**
 * Bitmap helpers.
 */
public class BitmapUtils {

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        // filter true smooths the result when scaling.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
