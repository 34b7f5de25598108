package com.brilavan.ad;

import android.widget.ImageView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The GIF library's decoder is native code for Android only. A GIF resource here is a plain PNG
 * placeholder, which the library on a device does not decode either: it falls back to the plain
 * ImageView, as this shadow does.
 */
@Implements(className = "pl.droidsonroids.gif.GifViewUtils", isInAndroidSdk = false)
public class ShadowGifViewUtils {
    /**
     * Runs in place of the library's static method for every view that sets a GIF resource in
     * these tests.
     */
    @Implementation
    protected static boolean setResource(ImageView view, boolean isSrc, int resId) {
        // False reports the resource as not taken by the GIF path, so the view keeps its plain
        // ImageView image.
        return false;
    }
}
