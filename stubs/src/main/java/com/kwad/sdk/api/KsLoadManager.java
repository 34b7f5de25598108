// Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api): loads a position's ads.
package com.kwad.sdk.api;

import com.kwad.sdk.AdServer;

import java.util.Collections;
import java.util.List;

/**
 * Loads draw, full-screen video, splash and reward video ads of a position from the ad server.
 */
public class KsLoadManager {

    public interface DrawAdListener {
        void onError(int code, String message);

        void onDrawAdLoad(List<KsDrawAd> ads);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoResult(List<KsFullScreenVideoAd> ads);

        void onFullScreenVideoAdLoad(List<KsFullScreenVideoAd> ads);
    }

    public interface SplashScreenAdListener {
        void onError(int code, String message);

        void onRequestResult(int adNumber);

        void onSplashScreenAdLoad(KsSplashScreenAd ad);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(List<KsRewardVideoAd> ads);

        void onRewardVideoResult(List<KsRewardVideoAd> ads);
    }

    KsLoadManager() {
    }

    public void loadDrawAd(KsScene scene, final DrawAdListener listener) {
        AdServer.request(scene.posId, new AdServer.Answer() {
            @Override
            public void onSlot(AdServer.Slot slot) {
                listener.onDrawAdLoad(Collections.singletonList(new KsDrawAd(slot)));
            }

            @Override
            public void onError(int code, String message) {
                listener.onError(code, message);
            }
        });
    }

    public void loadFullScreenVideoAd(final KsScene scene, final FullScreenVideoAdListener listener) {
        AdServer.request(scene.posId, new AdServer.Answer() {
            @Override
            public void onSlot(AdServer.Slot slot) {
                List<KsFullScreenVideoAd> ads = Collections.singletonList(new KsFullScreenVideoAd(scene.posId, slot));
                listener.onFullScreenVideoResult(ads);
                listener.onFullScreenVideoAdLoad(ads);
            }

            @Override
            public void onError(int code, String message) {
                listener.onError(code, message);
            }
        });
    }

    public void loadSplashScreenAd(final KsScene scene, final SplashScreenAdListener listener) {
        AdServer.request(scene.posId, new AdServer.Answer() {
            @Override
            public void onSlot(AdServer.Slot slot) {
                listener.onRequestResult(1);
                listener.onSplashScreenAdLoad(new KsSplashScreenAd(scene.posId, slot));
            }

            @Override
            public void onError(int code, String message) {
                listener.onError(code, message);
            }
        });
    }

    public void loadRewardVideoAd(final KsScene scene, final RewardVideoAdListener listener) {
        AdServer.request(scene.posId, new AdServer.Answer() {
            @Override
            public void onSlot(AdServer.Slot slot) {
                List<KsRewardVideoAd> ads = Collections.singletonList(new KsRewardVideoAd(scene.posId, slot, scene.rewardCallbackExtraData));
                listener.onRewardVideoResult(ads);
                listener.onRewardVideoAdLoad(ads);
            }

            @Override
            public void onError(int code, String message) {
                listener.onError(code, message);
            }
        });
    }
}
