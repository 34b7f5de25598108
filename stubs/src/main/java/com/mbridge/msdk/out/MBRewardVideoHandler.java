// Stand-in for the Mintegral SDK (com.mbridge.msdk): a reward video of one unit.
package com.mbridge.msdk.out;

import android.content.Context;

import com.mbridge.msdk.FullScreenAd;

/**
 * Loads the unit's video and plays it once; the close says whether it was watched to the end,
 * and a video watched to the end sends the user id and extra to the reward callback.
 */
public class MBRewardVideoHandler {
    private final String unitId;
    private final FullScreenAd ad;
    private RewardVideoListener listener;

    public MBRewardVideoHandler(Context context, String placementId, String unitId) {
        this.unitId = unitId;
        this.ad = new FullScreenAd(context, unitId);
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        ad.load(null, events());
    }

    public String getRequestId() {
        return ad.getRequestId();
    }

    public void show(String userId, String extra) {
        ad.show(userId, extra, events());
    }

    FullScreenAd.Events events() {
        return new FullScreenAd.Events() {
            private MBridgeIds ids() {
                return new MBridgeIds(unitId, ad.getRequestId());
            }

            @Override
            public void loaded() {
                listener.onLoadSuccess(ids());
                listener.onVideoLoadSuccess(ids());
            }

            @Override
            public void loadFailed(String message) {
                listener.onVideoLoadFail(ids(), message);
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
                listener.onVideoAdClicked(ids());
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

    void loadByToken(String token) {
        ad.load(token, events());
    }
}
