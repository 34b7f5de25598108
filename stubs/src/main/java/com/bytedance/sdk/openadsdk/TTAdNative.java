// Stand-in for the Pangle SDK's ad loader: loads each kind of ad from the service and answers through the listener given.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import java.util.Collections;
import java.util.List;

/**
 * Loads one ad of a kind per request. Video ads are answered loaded, then cached; a splash is
 * answered loaded, then rendered (a slot without a title fails to render).
 */
public class TTAdNative {
    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface NativeAdListener {
        void onError(int code, String message);

        void onNativeAdLoad(List<TTNativeAd> ads);
    }

    public interface FeedAdListener {
        void onError(int code, String message);

        void onFeedAdLoad(List<TTFeedAd> ads);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();

        void onFullScreenVideoCached(TTFullScreenVideoAd ad);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();

        void onRewardVideoCached(TTRewardVideoAd ad);
    }

    public interface CSJSplashAdListener {
        void onSplashLoadSuccess();

        void onSplashLoadFail(CSJAdError error);

        void onSplashRenderSuccess(CSJSplashAd ad);

        void onSplashRenderFail(CSJSplashAd ad, CSJAdError error);
    }

    public void loadNativeExpressAd(final AdSlot adSlot, final NativeExpressAdListener listener) {
        AdServer.request(adSlot, new AdServer.Answer() {
            @Override
            public void onSlot(AdServer.Slot slot, String requestId) {
                listener.onNativeExpressAdLoad(AdServer.unfilled.contains(adSlot.getCodeId()) ? Collections.<TTNativeExpressAd>emptyList()
                        : Collections.singletonList(new TTNativeExpressAd(context, adSlot, slot, requestId)));
            }

            @Override
            public void onError(int code, String message) {
                listener.onError(code, message);
            }
        });
    }

    public void loadBannerExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        loadNativeExpressAd(adSlot, listener);
    }

    public void loadExpressDrawFeedAd(AdSlot adSlot, NativeExpressAdListener listener) {
        loadNativeExpressAd(adSlot, listener);
    }

    public void loadNativeAd(final AdSlot adSlot, final NativeAdListener listener) {
        AdServer.request(adSlot, new AdServer.Answer() {
            @Override
            public void onSlot(AdServer.Slot slot, String requestId) {
                listener.onNativeAdLoad(Collections.<TTNativeAd>singletonList(new TTFeedAd(adSlot, slot, requestId)));
            }

            @Override
            public void onError(int code, String message) {
                listener.onError(code, message);
            }
        });
    }

    public void loadFeedAd(final AdSlot adSlot, final FeedAdListener listener) {
        AdServer.request(adSlot, new AdServer.Answer() {
            @Override
            public void onSlot(AdServer.Slot slot, String requestId) {
                listener.onFeedAdLoad(Collections.singletonList(new TTFeedAd(adSlot, slot, requestId)));
            }

            @Override
            public void onError(int code, String message) {
                listener.onError(code, message);
            }
        });
    }

    public void loadFullScreenVideoAd(final AdSlot adSlot, final FullScreenVideoAdListener listener) {
        AdServer.request(adSlot, new AdServer.Answer() {
            @Override
            public void onSlot(AdServer.Slot slot, String requestId) {
                final TTFullScreenVideoAd ad = new TTFullScreenVideoAd(adSlot, slot, requestId);
                listener.onFullScreenVideoAdLoad(ad);
                AdServer.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFullScreenVideoCached();
                        listener.onFullScreenVideoCached(ad);
                    }
                });
            }

            @Override
            public void onError(int code, String message) {
                listener.onError(code, message);
            }
        });
    }

    public void loadRewardVideoAd(final AdSlot adSlot, final RewardVideoAdListener listener) {
        AdServer.request(adSlot, new AdServer.Answer() {
            @Override
            public void onSlot(AdServer.Slot slot, String requestId) {
                final TTRewardVideoAd ad = new TTRewardVideoAd(adSlot, slot, requestId);
                listener.onRewardVideoAdLoad(ad);
                AdServer.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRewardVideoCached();
                        listener.onRewardVideoCached(ad);
                    }
                });
            }

            @Override
            public void onError(int code, String message) {
                listener.onError(code, message);
            }
        });
    }

    /** The timeout is the service's own concern; the stand-in answers at once. */
    public void loadSplashAd(final AdSlot adSlot, final CSJSplashAdListener listener, int timeoutMs) {
        AdServer.request(adSlot, new AdServer.Answer() {
            @Override
            public void onSlot(AdServer.Slot slot, String requestId) {
                CSJSplashAd ad = new CSJSplashAd(context, adSlot, slot, requestId);
                listener.onSplashLoadSuccess();
                if (slot.title == null) {
                    listener.onSplashRenderFail(ad, new CSJAdError(107, "nothing to render"));
                } else {
                    listener.onSplashRenderSuccess(ad);
                }
            }

            @Override
            public void onError(int code, String message) {
                listener.onSplashLoadFail(new CSJAdError(code, message));
            }
        });
    }
}
