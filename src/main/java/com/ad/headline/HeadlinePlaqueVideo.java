/*
 * Loads and shows full-screen video interstitials through the ad SDK. Each loaded ad is kept in
 * adMap under its AdParam id until it is closed, lost in bidding or removed. loadVideoAd builds
 * the request from the screen size and an optional strategy_extra JSON, reports load data when the
 * ad arrives, and stores the ad once its video is cached. For bidding params, the cached ad
 * reports its price through reportBiddingPrice and waits for the bid callback. showVideoAd reports
 * a win, while releaseAd or a failed bid reports a loss, and all of these read the "price" media
 * extra.
 */
package com.ad.headline;

import android.app.Activity;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.norneVio.adapter.HeadlineAdapter;
import com.brilavan.ad.common.AdCoordinator;
import com.brilavan.ad.common.AdEvent;
import com.brilavan.ad.common.AdParam;
import com.brilavan.core.common.utils.DeviceUtils;
import com.brilavan.core.common.utils.Logger;
import com.brilavan.core.common.utils.ScreenSize;

import org.json.JSONException;
import org.json.JSONObject;

import lib.price.json.utils.PriceUtils;

public class HeadlinePlaqueVideo extends AdBannerBase {

    /**
     * Keyed by AdParam id; a later cached ad with the same id replaces the earlier one.
     */
    private SparseArray<TTFullScreenVideoAd> adMap = new SparseArray<>();

    /**
     * Refilled by readScreenSize before every load and sent as the accepted image size.
     */
    private int imageWidth;
    private int imageHeight;
    /**
     * Counts bidding loads since the prime rit was last attached. It is shared by every param that
     * loads through this object.
     */
    private int dropCounter;
    /**
     * Set to the code of the first param loaded with drop_flag 1, and reused as the prime rit for
     * every later load on this object.
     */
    private String primeRit;

    /**
     * The size comes from the application through DeviceUtils, not from the activity passed in.
     */
    public void readScreenSize(Activity act) {
        ScreenSize size = DeviceUtils.getScreenSize(AdCoordinator.getAdManager().getApplication());
        imageWidth = size.getWidth();
        imageHeight = size.getHeight();
    }

    /**
     * For a bidding ad still held, reports a loss with reason "102" at its converted price. The
     * entry is then dropped whether or not it was bidding.
     */
    public void releaseAd(AdParam param) {
        if (param.isBidding() && adMap.get(param.getId()) != null) {
            adMap.get(param.getId()).loss((double) PriceUtils.toLossPrice((Integer) adMap.get(param.getId()).getMediaExtraInfo().get("price")), "102", null);
        }
        adMap.remove(param.getId());
    }

    /**
     * The win is reported before the activity check, so a bidding ad with no activity gets a win
     * report but is not shown and stays in adMap.
     */
    public void showVideoAd(final AdParam param, AdEvent event) {
        TTFullScreenVideoAd ad = adMap.get(param.getId());
        if (param.isBidding() && ad != null) {
            ad.win((double) PriceUtils.toWinEcpm((Integer) ad.getMediaExtraInfo().get("price")));
        }
        if (ad != null) {
            if (event == null || event.getActivity() == null) {
                Logger.i(HeadlineAdapter.TAG, "HeadlinePlaqueVideo  adContainer is null or activity is null");
                return;
            }

            ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                @Override
                public void onAdShow() {
                    param.onSelfShow();
                }

                @Override
                public void onAdVideoBarClick() {
                    Toast.makeText(AdCoordinator.getAdManager().getApplication(), "\u5f00\u59cb\u4e0b\u8f7d...", Toast.LENGTH_SHORT).show();
                    param.onClick();
                }

                @Override
                public void onAdClose() {
                    Logger.e(HeadlineAdapter.TAG, "HeadlinePlaqueVideo  onAdClose");
                    param.onOpenSuccess();
                    adMap.remove(param.getId());
                    param.onCloseAd();
                }

                @Override
                public void onVideoComplete() {
                    Logger.e(HeadlineAdapter.TAG, "HeadlinePlaqueVideo  onVideoComplete");
                }

                @Override
                public void onSkippedVideo() {
                    Logger.e(HeadlineAdapter.TAG, "HeadlinePlaqueVideo  onSkippedVideo");
                }
            });

            ad.showFullScreenVideoAd(event.getActivity());
        } else {
            Logger.i(HeadlineAdapter.TAG, "HeadlinePlaqueVideo  openPlaqueVideo : TTFullScreenVideoAd == null  请先加载广告");
        }
    }

    public void removeAd(AdParam param) {
        adMap.remove(param.getId());
    }

    public void loadVideoAd(final AdParam param) {
        readScreenSize(AdCoordinator.getAdManager().getCurrentActivity());
        Logger.d(HeadlineAdapter.TAG, "HeadlinePlaqueVideo  NativeInterstitial    adParam.getId:" + param.getId());

        AdSlot.Builder builder = new AdSlot.Builder()
            .setCodeId(param.getCode())
            .setSupportDeepLink(true)
            .setAdCount(1)
            .setImageAcceptedSize(imageWidth, imageHeight)
            .setExpressViewAcceptedSize(500, 500)
            .setUserID("user123")
            .setMediaExtra("media_extra")
            .setAdLoadType(TTAdLoadType.PRELOAD)
            .setOrientation(2);
        // drop_flag is required and drop_count is optional, defaulting to 0. Malformed JSON or a
        // missing drop_flag skips the prime rit logic.
        String extra = param.getParam("strategy_extra");

        if (!TextUtils.isEmpty(extra)) {
            try {
                JSONObject strategy = new JSONObject(extra);
                int drop_flag = strategy.getInt("drop_flag");
                int dropThreshold = 0;
                try {
                    dropThreshold = strategy.getInt("drop_count");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (drop_flag == 1) {
                    if (primeRit == null) {
                        primeRit = param.getCode();
                    }
                    // For bidding loads, the prime rit is only attached once every drop_count requests
                    if (dropThreshold == 0 || !param.isBidding() || ++dropCounter >= dropThreshold) {
                        // Example with drop_count 3 and bidding: the first two loads raise
                        // dropCounter to 1 and 2 and attach nothing, and the third reaches 3,
                        // attaches the rit and resets the counter. Non-bidding loads, or
                        // drop_count 0, attach it every time.
                        if (param.isBidding()) {
                            Logger.d(HeadlineAdapter.TAG, param.getSid() + "-bid---------------" + dropThreshold);
                        }
                        // setPrimeRit runs before Integer.valueOf parses sessionId. A missing or
                        // non-numeric sessionId therefore leaves the rit set with no load
                        // sequence, and dropCounter is not reset.
                        builder.setPrimeRit(primeRit)
                            .setAdloadSeq(Integer.valueOf(param.getParam("sessionId")));
                        Logger.d(HeadlineAdapter.TAG, "rit = " + primeRit + "---sessionId = " + param.getParam("sessionId"));
                        dropCounter = 0;
                    }
                }
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
            }
        }
        AdSlot adSlot = builder.build();


        // Created with the application context rather than an activity.
        TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(AdCoordinator.getAdManager().getApplication());
        adNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Logger.e(HeadlineAdapter.TAG, "HeadlinePlaqueVideo  errorCode" + code + "loadVideo : onError" + message);
                param.onLoadFail(String.valueOf(code), message);
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd loadedAd) {
                // The SDK's request_id is copied to the param when it is present and not empty.
                if (loadedAd != null && loadedAd.getMediaExtraInfo() != null && !TextUtils.isEmpty((String) loadedAd.getMediaExtraInfo().get("request_id"))) {
                    param.putExtra("request_id", (String) loadedAd.getMediaExtraInfo().get("request_id"));
                }
                // This only signals that data arrived; the ad is stored later, in the cached
                // callback.
                param.onLoadData();
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ttFullScreenVideoAd) {
                Logger.e(HeadlineAdapter.TAG, "HeadlinePlaqueVideo  loadInterstitial : onFullScreenVideoCached ");
                // Stored under the param id before the bidding branch, so showVideoAd and
                // releaseAd can find it.
                adMap.put(param.getId(), ttFullScreenVideoAd);
                if (param.isBidding()) {
                    if (ttFullScreenVideoAd == null) {
                        param.onLoadFail("", "ttSplashAd==null");
                        return;
                    }
                    // The bid result arrives through this callback: a win reports native success,
                    // and a failure reports a loss and drops the ad.
                    param.setCallback(new AdParam.LoadCallback() {
                        @Override
                        public void onSuccess() {
                            Logger.i(HeadlineAdapter.TAG, "HeadlinePlaqueVideo bid onWin");
                            param.onNativeSuccess();
                        }

                        @Override
                        public void onFail() {
                            Logger.i(HeadlineAdapter.TAG, "HeadlinePlaqueVideo bid onFail");
                            if (adMap.get(param.getId()) != null) {
                                adMap.get(param.getId()).loss((double) PriceUtils.toLossPrice((Integer) adMap.get(param.getId()).getMediaExtraInfo().get("price")), "102", null);
                            }
                            adMap.remove(param.getId());

                        }
                    });
                    reportBiddingPrice(param, ttFullScreenVideoAd.getMediaExtraInfo(), adMap);
                } else {
                    // A non-bidding ad is ready as soon as its video is cached.
                    param.onNativeSuccess();
                }
            }

            @Override
            public void onFullScreenVideoCached() {

            }
        });
    }
}
