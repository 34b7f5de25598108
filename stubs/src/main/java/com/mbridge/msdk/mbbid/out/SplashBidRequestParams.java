// Stand-in for the Mintegral SDK (com.mbridge.msdk): a splash bid request.
package com.mbridge.msdk.mbbid.out;

/**
 * The unit a splash bid is for; the other values shape the splash and are kept only.
 */
public class SplashBidRequestParams {
    final String unitId;

    public SplashBidRequestParams(String placementId, String unitId, boolean canSkip, int orientation, int logoWidth, int logoHeight) {
        this.unitId = unitId;
    }
}
