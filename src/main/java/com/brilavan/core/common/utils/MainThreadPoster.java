package com.brilavan.core.common.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts work to the main thread.
 */
public class MainThreadPoster {

    /**
     * Bound to the main looper when the class loads, so posting works from any thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static Handler getHandler() {
        return handler;
    }

    public static void post(Runnable r) {
        handler.post(r);
    }

    /**
     * The delay runs on the uptime clock, so time the device spends in deep sleep does not count.
     */
    public static void postDelayed(Runnable r, long delayMillis) {
        handler.postDelayed(r, delayMillis);
    }
}
