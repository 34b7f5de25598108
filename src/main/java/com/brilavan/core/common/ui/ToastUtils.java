package com.brilavan.core.common.ui;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast helper.
 */
public class ToastUtils {

    public static void show(Context context, String text) {
        // Toast needs a Looper thread; call this from the main thread.
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
