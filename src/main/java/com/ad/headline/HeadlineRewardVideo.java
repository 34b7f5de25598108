/*
 * Loads and shows reward video ads through the ad SDK, caching each loaded ad in a SparseArray
 * keyed by the AdParam id until it is closed, removed or loses a bid. loadVideo builds an AdSlot,
 * but the first call is deferred: it reads the screen size and calls loadVideo again after two
 * seconds. When the ad loads it is stored and load data is reported; the cached callback then
 * settles bidding or reports success. openVideo reports a bid win, attaches interaction and
 * download listeners and shows the ad. A single shared rewarded flag, set during playback, decides
 * on close whether the open succeeded or failed.
 */
package com.ad.headline;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.norneVio.adapter.HeadlineAdapter;
import com.brilavan.ad.common.AdCoordinator;
import com.brilavan.ad.common.AdEvent;
import com.brilavan.ad.common.AdParam;
import com.brilavan.core.common.utils.DeviceUtils;
import com.brilavan.core.common.utils.Logger;
import com.brilavan.core.common.utils.ScreenSize;
import com.brilavan.core.kinetic.config.StrategyLogWriter;
import com.brilavan.core.kinetic.adconfig.VigameConfig;
import com.brilavan.core.kinetic.common.param.Utils;

import lib.price.json.utils.PriceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class HeadlineRewardVideo extends AdBannerBase {


    /**
     * Screen width and height in pixels, read by readScreenSize during the first loadVideo call;
     * they stay 0 until then and are passed to setImageAcceptedSize.
     */
    private int imageWidth;
    private int imageHeight;
    /**
     * Shared by every ad of this instance, not kept per id: onVideoComplete or onRewardVerify set
     * it, onSkippedVideo reads it, and onAdClose reads it and resets it.
     */
    private boolean rewarded = false;
    /**
     * Cache of loaded ads keyed by AdParam id: filled on load, and emptied on close, on a lost
     * bid, by sendLoss or by removeAd.
     */
    private final SparseArray<TTRewardVideoAd> rewardAds = new SparseArray<>();

    /**
     * Counts loadVideo calls; only the very first call sees 1, so only that call is deferred.
     */
    private int loadCount = 0;
    /**
     * Code of the first param seen with drop_flag 1; it is kept for the lifetime of this instance
     * and reused as the prime rit for every later load.
     */
    private String primeRit;
    /**
     * Counts consecutive bidding loads that skipped the prime rit. With drop_count 3, the first
     * bidding load checks 0+1<3 and skips (count 1), the second checks 1+1<3 and skips (count 2),
     * and the third fails 2+1<3, so it sets the prime rit and resets the count to 0.
     */
    private int bidSkipCount;


    /**
     * Uses the application context, so the size does not depend on any activity.
     */
    public void readScreenSize() {
        ScreenSize size = DeviceUtils.getScreenSize(AdCoordinator.getAdManager().getApplication());
        imageWidth = size.getWidth();//屏幕宽度
        imageHeight = size.getHeight();//屏幕高度

    }


    /**
     * For a cached bidding ad, reports a loss with reason "102" at the price taken from the ad's
     * "price" media extra; the entry is removed whether or not the param is bidding.
     */
    public void sendLoss(AdParam param) {
        if (param.isBidding() && rewardAds.get(param.getId()) != null) {
            rewardAds.get(param.getId()).loss((double) PriceUtils.toLossPrice((Integer) rewardAds.get(param.getId()).getMediaExtraInfo().get("price")), "102", null);
        }
        rewardAds.remove(param.getId());
    }

    public void openVideo(final AdParam param, AdEvent activityEvent) {
        // The win is reported as soon as a cached bidding ad is found, before the activity is
        // checked, so it is sent even when the ad cannot be shown.
        final TTRewardVideoAd mttRewardVideoAd = rewardAds.get(param.getId());
        if (param.isBidding() && mttRewardVideoAd != null) {
            mttRewardVideoAd.win((double) PriceUtils.toWinEcpm((Integer) mttRewardVideoAd.getMediaExtraInfo().get("price")));
        }
        // Showing needs a cached ad and an AdEvent with an activity; the other two branches only
        // log.
        if (mttRewardVideoAd != null && activityEvent != null && activityEvent.getActivity() != null) {
            Logger.info(HeadlineAdapter.TAG, "HeadlineVideo      openVideo : showRewardVideoAd");
            //设置广告互动监听回调
            mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                @Override
                public void onAdShow() {
                    param.onSelfShow();
                    Logger.d(HeadlineAdapter.TAG, "HeadlineVideo      Video : onAdShow");
                    StrategyLogWriter.writeLog(param.getParams());
                }

                @Override
                public void onAdVideoBarClick() {
                    Logger.d(HeadlineAdapter.TAG, "HeadlineVideo      type=" + mttRewardVideoAd.getInteractionType());
                    //广告中的按钮点击事件
                    if (mttRewardVideoAd.getInteractionType() == 3) {
                        Toast.makeText(AdCoordinator.getAdManager().getApplication(), "正在跳转...", Toast.LENGTH_SHORT).show();
                    }
                    param.onClick();
                }

                @Override
                public void onAdClose() {
                    Logger.error(HeadlineAdapter.TAG, "HeadlineVideo      onVideo close");
                    // The result depends on the shared rewarded flag, so if the ad closes before
                    // completion or verification, the open fails. After the result, the cache
                    // entry is removed and onCloseAd is reported.
                    if (rewarded) {
                        param.onOpenSuccess();
                        rewarded = false;
                    } else {
                        param.onOpenFailSimple("", "Video is not Reward");
                    }
                    rewardAds.remove(param.getId());
                    param.onCloseAd();
                }

                @Override
                public void onVideoComplete() {
                    // Completing the video counts as a reward even if no verification callback
                    // arrives.
                    rewarded = true;
                    Logger.error(HeadlineAdapter.TAG, "HeadlineVideo      onVideoComplete");
                }

                @Override
                public void onVideoError() {
                    Logger.error(HeadlineAdapter.TAG, "HeadlineVideo      onVideoError");
                }

                @Override
                public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                    //奖励校验回调
                    Logger.d(HeadlineAdapter.TAG, "HeadlineVideo      rewardVerify=" + rewardVerify + ",rewardAmount=" + rewardAmount + ",rewardName=" + rewardName);
                    // Verification overwrites the flag set by completion, so a false verification
                    // arriving after completion turns the close into a failure. onReward is
                    // reported whatever the verification result is.
                    rewarded = rewardVerify;
                    param.onReward();
                }

                @Override
                public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
                    Logger.d(HeadlineAdapter.TAG, "HeadlineVideo      onRewardArrived=" + isRewardValid + ",rewardAmount=" + rewardType);
                }

                @Override
                public void onSkippedVideo() {
                    Logger.d(HeadlineAdapter.TAG, "HeadlineVideo      Skip video");
                    // A skip before any reward reports a failure and shows a toast; a skip after
                    // completion is silent.
                    if (!rewarded) {
                        param.onOpenFailSimple("", "Video skip");
                        Toast.makeText(AdCoordinator.getAdManager().getApplication(), "视频跳过没有奖励哦", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // The download listener only logs a pause, a failure or a finish; it does not report
            // them to the param.
            mttRewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                @Override
                public void onIdle() {
                }

                @Override
                public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {

                }

                @Override
                public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                    Logger.d(HeadlineAdapter.TAG, "HeadlineVideo      下载暂停");
                }

                @Override
                public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                    Logger.error(HeadlineAdapter.TAG, "HeadlineVideo  " + appName + "下载失败,路径=" + fileName);
                }

                @Override
                public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                    Logger.d(HeadlineAdapter.TAG, "HeadlineVideo    " + appName + "下载完成,路径=" + fileName);
                }

                @Override
                public void onInstalled(String fileName, String appName) {

                }
            });

            //展示广告
            AdCoordinator.getAdManager().getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The runnable is posted to the coordinator's current activity, but the ad is
                    // shown in the AdEvent's activity, which may be a different one.
                    mttRewardVideoAd.showRewardVideoAd(activityEvent.getActivity());
                }
            });

        } else if (mttRewardVideoAd == null) {
            // With no cached ad for this id, nothing is reported to the param; the call only logs.
            Logger.info(HeadlineAdapter.TAG, "HeadlineVideo      openVideo : mttRewardVideoAd == null  请先加载广告");
        } else {
            Logger.info(HeadlineAdapter.TAG, "HeadlineVideo      adContainer is null or activity is null");
        }

    }

    public void removeAd(final AdParam param) {
        rewardAds.remove(param.getId());
    }

    /**
     * The first call reads the screen size and reposts itself with the same param after 2000 ms on
     * a Handler for the calling thread's looper. That second call and every later one build and
     * send the request directly.
     */
    public void loadVideo(final AdParam param) {
        if (++loadCount == 1) {
            readScreenSize();
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadVideo(param);
                }
            }, 2000);
        } else {
            // A config orientation of 0 maps to slot orientation 2; any other value maps to 1.
            int orientation = VigameConfig.getInstance().getOrientation();
            int imageOrientation = 1;
            if (orientation == 0) {
                imageOrientation = 2;
            } else {
                imageOrientation = 1;
            }
            // Media extra sent with the request; if a put fails, the error is only printed, and
            // the JSON may then lack tradeId or sid.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("tradeId", param.getTradeId());
                jsonObject.put("sid", param.getSid());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Logger.d(HeadlineAdapter.TAG, "jsonObject = " + jsonObject.toString());
            // The express size is fixed at 500 by 500, while the image size uses the screen size
            // read on the first call.
            AdSlot.Builder builder = new AdSlot.Builder()
                    .setCodeId(param.getCode())
                    .setSupportDeepLink(true)
                    .setExpressViewAcceptedSize(500, 500)
                    .setImageAcceptedSize(imageWidth, imageHeight)
                    .setUserID(Utils.get_androidid())
                    .setMediaExtra(jsonObject.toString())
                    .setOrientation(imageOrientation)
                    .setAdLoadType(TTAdLoadType.PRELOAD);

            // drop_flag is required: if it is missing, JSONException skips the whole block and the
            // slot gets no prime rit. drop_count is optional and defaults to 0, which disables
            // skipping.
            String strategyString = param.getParam("strategy_extra");
            if (!TextUtils.isEmpty(strategyString)) {
                try {
                    JSONObject strategyExtra = new JSONObject(strategyString);
                    int drop_flag = strategyExtra.getInt("drop_flag");
                    int drop_count = 0;
                    try {
                        drop_count = strategyExtra.getInt("drop_count");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (drop_flag == 1) {
                        if (primeRit == null) {
                            primeRit = param.getCode();
                        }
                        // Non-bidding loads and a drop_count of 0 never skip; for bidding loads,
                        // see the bidSkipCount example.
                        if (drop_count != 0 && param.isBidding() && bidSkipCount + 1 < drop_count) {
                            bidSkipCount++;
                        } else {
                            if (param.isBidding())
                                Logger.d(HeadlineAdapter.TAG, param.getSid() + "-bid---------------" + drop_count);
                            builder.setPrimeRit(primeRit);
                            // If sessionId is not numeric, the prime rit is already set on the
                            // builder when NumberFormatException is thrown, but the load sequence
                            // is not set and bidSkipCount is not reset.
                            builder.setAdloadSeq(Integer.valueOf(param.getParam("sessionId")));
                            Logger.d(HeadlineAdapter.TAG, "rit = " + primeRit + "---sessionId = " + param.getParam("sessionId"));
                            bidSkipCount = 0;
                        }
                    }

                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            AdSlot adSlot = builder.build();
            //创建TTAdNative对象,用于调用广告请求接口
            TTAdManager adManager = TTAdSdk.getAdManager();
            // A new TTAdNative is created for each load from the application context.
            TTAdNative mTTAdNative = adManager.createAdNative(AdCoordinator.getAdManager().getApplication());
            mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
                @Override
                public void onError(int code, String msg) {
                    Logger.error(HeadlineAdapter.TAG, "HeadlineVideo      loadVideo : onError" + msg);
                    // The SDK error code is passed on as a string, together with its message.
                    param.onLoadFail(String.valueOf(code), msg);
                }

                @Override
                public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                    Logger.d(HeadlineAdapter.TAG, "HeadlineVideo      loadVideo : onRdVideoVrLoad" + param.getId());
                    // request_id is copied to the param only when the ad, its media extra and a
                    // non-empty value are all present.
                    if (ttRewardVideoAd != null && ttRewardVideoAd.getMediaExtraInfo() != null && !TextUtils.isEmpty((String) ttRewardVideoAd.getMediaExtraInfo().get("request_id"))) {
                        param.putExtra("request_id", (String) ttRewardVideoAd.getMediaExtraInfo().get("request_id"));
                    }
                    // The ad is cached under the param id, replacing any earlier ad for that id.
                    param.onLoadData();
                    rewardAds.put(param.getId(), ttRewardVideoAd);
                    assert ttRewardVideoAd != null;
                    // Play-again events are reported separately: show and click go to the "again"
                    // reports, and completion or a verified reward re-enables the param.
                    ttRewardVideoAd.setRewardPlayAgainInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                        @Override
                        public void onAdShow() {
                            Logger.error(HeadlineAdapter.TAG, "HeadlineVideo    PlayAgain  onVideo onAdShow");
                            param.reportShowAgain();
                        }

                        @Override
                        public void onAdVideoBarClick() {
                            Logger.error(HeadlineAdapter.TAG, "HeadlineVideo    PlayAgain  onVideo onAdVideoBarClick");
                            param.reportClickAgain();
                        }

                        @Override
                        public void onAdClose() {

                        }

                        @Override
                        public void onVideoComplete() {
                            Logger.error(HeadlineAdapter.TAG, "HeadlineVideo    PlayAgain  onVideo onVideoComplete");
                            param.setEnabled(true);
                        }

                        @Override
                        public void onVideoError() {

                        }

                        @Override
                        public void onRewardVerify(boolean b, int i, String s, int i1, String s1) {
                            Logger.error(HeadlineAdapter.TAG, "HeadlineVideo    PlayAgain  onVideo onRewardVerify");
                            if (b) {
                                param.setEnabled(true);
                            }
                        }

                        @Override
                        public void onRewardArrived(boolean b, int i, Bundle bundle) {

                        }

                        @Override
                        public void onSkippedVideo() {

                        }
                    });
                }

                @Override
                public void onRewardVideoCached() {

                }

                @Override
                public void onRewardVideoCached(TTRewardVideoAd mttRewardVideoAd) {
                    Logger.d(HeadlineAdapter.TAG, "HeadlineVideo      loadVideo : onRdVideoCached有参数");
                    // Bidding is settled in the cached callback rather than on load. onFail sends
                    // the loss and uncaches the ad. The price media extra is unboxed; an ad
                    // without one is uncached and fails the load.
                    if (param.isBidding()) {
                        if (mttRewardVideoAd == null) {
                            param.onLoadFail("", "ttRewardVideoAd==null");
                            return;
                        }
                        // A failed bid reports a loss in the same way as sendLoss, and removes the
                        // ad from the cache.
                        param.setCallback(new AdParam.LoadCallback() {
                            @Override
                            public void onSuccess() {
                                param.onNativeSuccess();
                            }

                            @Override
                            public void onFail() {
                                if (rewardAds.get(param.getId()) != null) {
                                    rewardAds.get(param.getId()).loss((double) PriceUtils.toLossPrice((Integer) rewardAds.get(param.getId()).getMediaExtraInfo().get("price")), "102", null);
                                }
                                rewardAds.remove(param.getId());
                            }
                        });
                        reportBiddingPrice(param, mttRewardVideoAd.getMediaExtraInfo(), rewardAds);
                    } else {
                        // Non-bidding ads report success as soon as the video is cached.
                        param.onNativeSuccess();
                    }
                }
            });
        }

    }
}
