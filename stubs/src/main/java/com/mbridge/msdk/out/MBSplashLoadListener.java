// Stand-in for the Mintegral SDK (com.mbridge.msdk): the load listener of a splash.
package com.mbridge.msdk.out;

public interface MBSplashLoadListener {
    void onLoadSuccessed(MBridgeIds ids, int reqType);

    void onLoadFailed(MBridgeIds ids, String message, int reqType);

    void isSupportZoomOut(MBridgeIds ids, boolean support);
}
