// Stand-in for the Mintegral SDK (com.mbridge.msdk): a new interstitial of one unit.
package com.mbridge.msdk.newinterstitial.out;

import android.content.Context;

import com.mbridge.msdk.FullScreenAd;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

/**
 * Loads the unit's interstitial and plays it once.
 */
public class MBNewInterstitialHandler {
    private final String unitId;
    private final FullScreenAd ad;
    private NewInterstitialListener listener;

    public MBNewInterstitialHandler(Context context, String placementId, String unitId) {
        this.unitId = unitId;
        this.ad = new FullScreenAd(context, unitId);
    }

    public void setInterstitialVideoListener(NewInterstitialListener listener) {
        this.listener = listener;
    }

    public void load() {
        ad.load(null, events());
    }

    public void show() {
        ad.show(null, null, events());
    }

    void loadByToken(String token) {
        ad.load(token, events());
    }

    private FullScreenAd.Events events() {
        return new FullScreenAd.Events() {
            private MBridgeIds ids() {
                return new MBridgeIds(unitId, ad.getRequestId());
            }

            @Override
            public void loaded() {
                // Both successes come at once in this stub; Mintegral sends the resource one
                // later, once the video is cached.
                listener.onLoadCampaignSuccess(ids());
                listener.onResourceLoadSuccess(ids());
            }

            @Override
            public void loadFailed(String message) {
                listener.onResourceLoadFail(ids(), message);
            }

            @Override
            public void shown() {
                listener.onAdShow(ids());
            }

            @Override
            public void showFailed(String message) {
                listener.onShowFail(ids(), message);
            }

            @Override
            public void clicked() {
                listener.onAdClicked(ids());
            }

            @Override
            public void played() {
                listener.onVideoComplete(ids());
                listener.onEndcardShow(ids());
            }

            @Override
            public void closed(boolean complete) {
                listener.onAdClose(ids(), new RewardInfo(complete));
            }
        };
    }
}
