package com.ad.baidu;

import android.util.SparseArray;

import com.baidu.mobads.sdk.api.ExpressInterstitialAd;
import com.brilavan.ad.common.AdParam;
import com.brilavan.core.common.utils.Logger;
import com.norneVio.adapter.BaiduAdapter;

/**
 * Base of the Baidu agents that keep their loaded ads per AdParam id.
 */
public class BaiduBaseAgent {

    /**
     * Drops the ad kept for the param; a bidding ad still kept lost its bid, which is reported.
     */
    protected void removeAd(SparseArray<ExpressInterstitialAd> ads, AdParam adParam) {
        ExpressInterstitialAd ad = ads.get(adParam.getId());
        // Loss is reported only for a bidding ad still kept. A non-bidding or absent ad is just
        // removed.
        if (ad != null && adParam.isBidding()) {
            Logger.d(BaiduAdapter.TAG, "bid loss, id=" + adParam.getId());
            ad.biddingFail("203");
        }
        // Removed in every case, so a later call for the same id finds nothing.
        ads.remove(adParam.getId());
    }
}
