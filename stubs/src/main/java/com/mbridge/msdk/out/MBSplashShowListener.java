// Stand-in for the Mintegral SDK (com.mbridge.msdk): the show listener of a splash.
package com.mbridge.msdk.out;

public interface MBSplashShowListener {
    void onShowSuccessed(MBridgeIds ids);

    void onShowFailed(MBridgeIds ids, String message);

    void onAdClicked(MBridgeIds ids);

    /** type: 1 skipped, 2 the countdown ran out. */
    void onDismiss(MBridgeIds ids, int type);

    void onAdTick(MBridgeIds ids, long millisUntilFinished);

    void onZoomOutPlayStart(MBridgeIds ids);

    void onZoomOutPlayFinish(MBridgeIds ids);
}
