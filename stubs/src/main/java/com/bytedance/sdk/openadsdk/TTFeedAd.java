// Stand-in for the Pangle SDK's feed ad: a native ad loaded for a feed.
package com.bytedance.sdk.openadsdk;

public class TTFeedAd extends TTNativeAd {
    TTFeedAd(AdSlot adSlot, AdServer.Slot slot, String requestId) {
        super(adSlot, slot, requestId);
    }
}
