// Stand-in for the native core library (com.brilavan.core.kinetic.jni): its invite bridge.
package com.brilavan.core.kinetic.jni;

/**
 * Keeps the game's invite response callback.
 */
public class InviteNative {
    public static InviteResponseCallback callback;

    public static void setInviteResponseCallback(InviteResponseCallback cb) {
        callback = cb;
    }

    public interface InviteResponseCallback {
    }
}
