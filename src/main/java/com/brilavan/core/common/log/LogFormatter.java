package com.brilavan.core.common.log;

import android.util.Log;

/**
 * Writes log chunks to logcat while enabled.
 */
public class LogFormatter {

    /**
     * Volatile so a setEnabled call on one thread reaches write on another.
     */
    private volatile boolean enabled;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void write(int type, String tag, String content, Throwable tr) {
        if (!enabled) {
            return;
        }
        // A throwable's stack trace follows the content after a newline.
        Log.println(type, tag, tr == null ? content : content + '\n' + Log.getStackTraceString(tr));
    }
}
