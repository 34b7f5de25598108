// Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api): a full-screen video ad.
package com.kwad.sdk.api;

import android.app.Activity;

import com.kwad.sdk.AdServer;
import com.kwad.sdk.VideoPlayer;

/**
 * A full-screen video, played once in the SDK's player; closing it before the end skips it.
 */
public class KsFullScreenVideoAd extends KsBiddingAd {
    private FullScreenVideoAdInteractionListener listener;
    private boolean shown;

    public interface FullScreenVideoAdInteractionListener {
        void onAdClicked();

        void onPageDismiss();

        void onSkippedVideo();

        void onVideoPlayEnd();

        void onVideoPlayError(int code, int extra);

        void onVideoPlayStart();
    }

    KsFullScreenVideoAd(long posId, AdServer.Slot slot) {
        super(posId, slot);
    }

    /** False once the ad was shown. */
    public boolean isAdEnable() {
        return !shown;
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * This stub ignores the play config; the real SDK applies its settings to playback.
     */
    public void showFullScreenVideoAd(Activity activity, KsVideoPlayConfig config) {
        shown = true;
        VideoPlayer.play(activity, slot, new VideoPlayer.Events() {
            @Override
            public void started() {
                listener.onVideoPlayStart();
            }

            @Override
            public void failed() {
                listener.onVideoPlayError(1, 0);
            }

            @Override
            public void ended() {
                listener.onVideoPlayEnd();
            }

            @Override
            public void clicked() {
                listener.onAdClicked();
            }

            @Override
            public void closed(boolean complete) {
                if (!complete) {
                    listener.onSkippedVideo();
                }
                listener.onPageDismiss();
            }
        });
    }
}
