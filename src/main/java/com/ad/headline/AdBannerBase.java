package com.ad.headline;

import android.util.SparseArray;

import com.brilavan.ad.common.AdParam;

import java.util.Map;

/**
 * Base of the Headline agents that keep loaded ads by item id: load an item, close it, and send
 * the loss notice of an ad that will not be shown and forget it. An agent overrides what it does.
 */
public class AdBannerBase {

    public void loadAd(AdParam adParam) {
    }

    public void onClose(AdParam adParam) {
    }

    public void reportLossAndRemove(AdParam adParam) {
    }

    /**
     * Reports a bidding ad's price from its media extra info. An ad without one leaves its cache
     * and fails the load.
     */
    static void reportBiddingPrice(AdParam adParam, Map<String, Object> extraInfo, SparseArray<?> cache) {
        if (extraInfo != null && extraInfo.get("price") != null) {
            // The cast expects an Integer price. Any other type throws ClassCastException.
            adParam.onBiddingEcpm((Integer) extraInfo.get("price"));
        } else {
            // Removed before onLoadFail, so handlers of the failure no longer find the ad by id.
            cache.remove(adParam.getId());
            adParam.onLoadFail("", "price is null");
        }
    }
}
