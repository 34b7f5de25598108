// Stand-in for the native core library (com.brilavan.core.kinetic.jni): its net cash bridge.
package com.brilavan.core.kinetic.jni;

/**
 * Keeps the game's net cash response callback.
 */
public class NetCashNative {
    public static NetCashResponseCallback callback;

    public static void setNetCashResponseCallback(NetCashResponseCallback cb) {
        callback = cb;
    }

    public interface NetCashResponseCallback {
    }
}
