// Stand-in for the GDT ad SDK (com.qq.e.*): the reward of a full-screen interstitial.
package com.qq.e.ads.interstitial2;

import java.util.Map;

public interface ADRewardListener {
    /** "transId": the reward's transaction id. */
    void onReward(Map<String, Object> info);
}
