// Stand-in for the union network SDK (com.qapp.appunion.sdk): interstitial videos.
package com.qapp.appunion.sdk.newapi.plaque;

import android.content.Context;

import com.qapp.appunion.sdk.AdServer;
import com.qapp.appunion.sdk.newapi.video.VideoActivity;

/**
 * Loads an interstitial video for a slot and plays it in the SDK's video activity. Showing before
 * a load ends is an error.
 */
public class InterstitialVideo {
    private final Context context;
    private final String code;
    private String positionName;
    private AdServer.Slot slot;

    public interface InterstitialVideoLoadListener {
        void onAdLoaded();

        void onAdLoadFail(String message);
    }

    public interface InterstitialVideoOpenListener {
        void onAdShow();

        void onAdError();

        void onAdClicked();

        void onAdClose();
    }

    public InterstitialVideo(Context context, String code) {
        this.context = context;
        this.code = code;
    }

    public void setPostionName(String positionName) {
        this.positionName = positionName;
    }

    public void loadAd(final InterstitialVideoLoadListener listener) {
        AdServer.request(code, new AdServer.Answer() {
            @Override
            public void onSlot(AdServer.Slot loaded) {
                slot = loaded;
                listener.onAdLoaded();
            }

            @Override
            public void onError(String message) {
                listener.onAdLoadFail(message);
            }
        });
    }

    public void showInterstitial(final InterstitialVideoOpenListener listener) {
        if (slot == null) {
            listener.onAdError();
            return;
        }
        VideoActivity.play(context, new VideoActivity.Player() {
            @Override
            public String title() {
                return slot.title + " " + positionName;
            }

            @Override
            public void shown() {
                listener.onAdShow();
            }

            @Override
            public void finished() {
            }

            @Override
            public void clicked() {
                listener.onAdClicked();
            }

            @Override
            public void closed(boolean complete) {
                listener.onAdClose();
            }
        });
    }
}
