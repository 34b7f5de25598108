package com.brilavan.core.common.utils;

import android.os.Looper;

/**
 * Runs UI work on the main thread: at once when called there, else posted to it.
 */
public class ExecutorUtils {

    public static void execute(Runnable r) {
        // On the main thread r runs before execute returns. From any other thread it runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            MainThreadPoster.post(r);
        }
    }
}
