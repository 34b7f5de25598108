// Stand-in for the Pangle SDK's full-screen video ad.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

/**
 * Plays in the SDK's own full-screen page and reports show, button click, completion, skip and
 * close.
 */
public class TTFullScreenVideoAd extends ServedAd {
    private FullScreenVideoAdInteractionListener listener;

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }

    TTFullScreenVideoAd(AdSlot adSlot, AdServer.Slot slot, String requestId) {
        super(adSlot.getCodeId(), slot, requestId);
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showFullScreenVideoAd(Activity activity) {
        new VideoPlayer(activity, slot.title, new VideoPlayer.Events() {
            @Override
            public void onShow() {
                listener.onAdShow();
            }

            @Override
            public void onBarClick() {
                listener.onAdVideoBarClick();
            }

            @Override
            public void onComplete() {
                listener.onVideoComplete();
            }

            @Override
            public void onSkip() {
                listener.onSkippedVideo();
            }

            @Override
            public void onClose() {
                listener.onAdClose();
            }
        }).show();
    }
}
