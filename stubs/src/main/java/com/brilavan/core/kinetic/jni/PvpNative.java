// Stand-in for the native core library (com.brilavan.core.kinetic.jni): its pvp bridge.
package com.brilavan.core.kinetic.jni;

/**
 * Keeps the game's pvp response callback.
 */
public class PvpNative {
    public static PvpResponseCallback callback;

    public static void setPvpResponseCallback(PvpResponseCallback cb) {
        callback = cb;
    }

    public interface PvpResponseCallback {
    }
}
