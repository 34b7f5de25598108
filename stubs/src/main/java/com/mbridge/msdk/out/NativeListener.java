// Stand-in for the Mintegral SDK (com.mbridge.msdk): the listeners of native ads.
package com.mbridge.msdk.out;

import java.util.List;

public class NativeListener {
    public interface NativeAdListener {
        void onAdLoaded(List<Campaign> campaigns, int templateType);

        void onLoggingImpression(int adSourceType);

        void onAdFramesLoaded(List<Frame> frames);

        void onAdLoadError(String message);

        void onAdClick(Campaign campaign);
    }
}
