package com.brilavan.core.common.utils;

import android.util.Log;

import com.brilavan.core.common.log.LogManager;

/**
 * Static logging facade of the SDK; every entry goes to {@link LogManager}.
 */
public class Logger {

    /**
     * Every level funnels through here, so filtering and output are decided by LogManager alone.
     */
    private static void print(int type, String tag, String msg, Throwable tr) {
        LogManager.getInstance().log(type, tag, msg, tr);
    }

    public static void verbose(String tag, String msg) {
        print(Log.VERBOSE, tag, msg, null);
    }

    /**
     * d/debug/log, i/info, w/warn and e/error are aliases for the same level.
     */
    public static void d(String tag, String msg) {
        print(Log.DEBUG, tag, msg, null);
    }

    public static void debug(String tag, String msg) {
        print(Log.DEBUG, tag, msg, null);
    }

    public static void log(String tag, String msg) {
        print(Log.DEBUG, tag, msg, null);
    }

    public static void i(String tag, String msg) {
        print(Log.INFO, tag, msg, null);
    }

    public static void info(String tag, String msg) {
        print(Log.INFO, tag, msg, null);
    }

    public static void w(String tag, String msg) {
        print(Log.WARN, tag, msg, null);
    }

    public static void warn(String tag, String msg) {
        print(Log.WARN, tag, msg, null);
    }

    public static void e(String tag, String msg) {
        print(Log.ERROR, tag, msg, null);
    }

    public static void error(String tag, String msg) {
        print(Log.ERROR, tag, msg, null);
    }

    public static void error(String tag, String msg, Throwable tr) {
        print(Log.ERROR, tag, msg, tr);
    }

    /**
     * Log.ASSERT is the highest Android log priority.
     */
    public static void a(String tag, String msg) {
        print(Log.ASSERT, tag, msg, null);
    }
}
