package com.ad.headline;

import com.brilavan.ad.common.AdParam;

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
}
