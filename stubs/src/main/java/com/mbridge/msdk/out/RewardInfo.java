// Stand-in for the Mintegral SDK (com.mbridge.msdk): what a closed full-screen ad earned.
package com.mbridge.msdk.out;

/**
 * Whether the video was watched to the end, and the reward the unit gives for that.
 */
public class RewardInfo {
    private final boolean completeView;

    public RewardInfo(boolean completeView) {
        this.completeView = completeView;
    }

    public boolean isCompleteView() {
        return completeView;
    }

    /**
     * The reward name is always "reward" in this stub, unlike the Mintegral SDK, which gives the
     * reward name set for the unit.
     */
    public String getRewardName() {
        return "reward";
    }

    public String getRewardAmount() {
        return completeView ? "1" : "0";
    }
}
