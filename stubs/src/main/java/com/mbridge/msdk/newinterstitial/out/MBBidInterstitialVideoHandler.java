// Stand-in for the Mintegral SDK (com.mbridge.msdk): a new interstitial loaded by a bid token.
package com.mbridge.msdk.newinterstitial.out;

import android.content.Context;

/**
 * An interstitial handler that loads the ad a won bid's token stands for.
 */
public class MBBidInterstitialVideoHandler extends MBNewInterstitialHandler {
    public MBBidInterstitialVideoHandler(Context context, String placementId, String unitId) {
        super(context, placementId, unitId);
    }

    public void loadFromBid(String token) {
        loadByToken(token);
    }

    public void showFromBid() {
        show();
    }
}
