// Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api): a reward video ad.
package com.kwad.sdk.api;

import android.app.Activity;

import com.kwad.sdk.AdServer;
import com.kwad.sdk.VideoPlayer;

import java.util.Map;

import org.json.JSONObject;

/**
 * A reward video, played once in the SDK's player. Watching it to the end earns the reward (or,
 * for a task ad, the task's step), and the service hands the scene's reward callback data to the
 * app's server; closing it before skips it unrewarded.
 */
public class KsRewardVideoAd extends KsBiddingAd {
    private final Map<String, String> callbackData;
    private RewardAdInteractionListener listener;
    private RewardAdInteractionListener playAgainListener;
    private boolean shown;

    public interface RewardAdInteractionListener {
        void onAdClicked();

        void onPageDismiss();

        void onVideoPlayError(int code, int extra);

        void onVideoPlayEnd();

        void onVideoPlayStart();

        void onVideoSkipToEnd(long playMs);

        void onRewardVerify();

        void onRewardStepVerify(int taskType, int currentTaskStatus);

        void onExtraRewardVerify(int extraRewardType);
    }

    KsRewardVideoAd(long posId, AdServer.Slot slot, Map<String, String> callbackData) {
        super(posId, slot);
        this.callbackData = callbackData;
    }

    /** False once the ad was shown. */
    public boolean isAdEnable() {
        return !shown;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void setRewardPlayAgainInteractionListener(RewardAdInteractionListener listener) {
        playAgainListener = listener;
    }

    /**
     * The config is ignored in this stub, while the Kuaishou SDK applies its sound and orientation
     * settings to playback.
     */
    public void showRewardVideoAd(Activity activity, KsVideoPlayConfig config) {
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
                AdServer.reports.add("reward " + posId + " " + new JSONObject(callbackData));
                if (slot.taskType != 0) {
                    listener.onRewardStepVerify(slot.taskType, slot.taskStatus);
                } else {
                    listener.onRewardVerify();
                }
            }

            @Override
            public void clicked() {
                listener.onAdClicked();
            }

            @Override
            public void closed(boolean complete) {
                if (!complete) {
                    listener.onVideoSkipToEnd(0);
                }
                listener.onPageDismiss();
            }
        });
    }
}
