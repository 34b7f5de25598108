// Stand-in for the native core library (com.brilavan.core.kinetic.jni): its cash bridge.
package com.brilavan.core.kinetic.jni;

/**
 * Keeps the game's cash response callback.
 */
public class CashNative {
    public static CashResponseCallback callback;

    public static void setCashResponseCallback(CashResponseCallback cb) {
        callback = cb;
    }

    public interface CashResponseCallback {
    }
}
