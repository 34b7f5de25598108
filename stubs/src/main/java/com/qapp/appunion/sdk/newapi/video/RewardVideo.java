// Stand-in for the union network SDK (com.qapp.appunion.sdk): reward videos.
package com.qapp.appunion.sdk.newapi.video;

import android.content.Context;

import com.qapp.appunion.sdk.AdServer;

/**
 * Loads a reward video for a slot and plays it in VideoActivity. Showing before a load ends is a
 * video error.
 */
public class RewardVideo {
    private final Context context;
    private final String code;
    private String positionName;
    private AdServer.Slot slot;

    public interface RewardVideoListener {
        void onAdLoaded();

        void onAdLoadFail(String message);
    }

    public interface RewardVideoOpenListener {
        void onVideoShow();

        void onVideoStart();

        void onVideoPause();

        void onVideoError();

        void onVideoFinished();

        void onAdClicked();

        void onAdClose();
    }

    public RewardVideo(Context context, String code) {
        this.context = context;
        this.code = code;
    }

    public void setPostionName(String positionName) {
        this.positionName = positionName;
    }

    public void loadAd(final RewardVideoListener listener) {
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

    public void showAd(final RewardVideoOpenListener listener) {
        if (slot == null) {
            listener.onVideoError();
            return;
        }
        VideoActivity.play(context, new VideoActivity.Player() {
            @Override
            public String title() {
                return slot.title + " " + positionName;
            }

            @Override
            public void shown() {
                listener.onVideoShow();
                listener.onVideoStart();
            }

            @Override
            public void finished() {
                listener.onVideoFinished();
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
