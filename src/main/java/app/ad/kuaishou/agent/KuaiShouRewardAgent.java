/*
 * Wraps Kuaishou reward-video ads for an ad framework. loadRewardVideo requests an ad by its
 * numeric code, caches the first result under the AdParam id and reports the load or bid result.
 * showRewardVideo takes the cached ad out and plays it, and releaseAd drops an unused one. All
 * three share the id-keyed cache, so a load must come before a show or release for the same id,
 * and showing an ad removes it from the cache. A single rewarded flag and a single
 * exposure-failure object are shared by every ad this instance handles, so the flag reflects only
 * the latest show.
 */
package app.ad.kuaishou.agent;

import android.content.res.Configuration;
import android.util.SparseArray;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsVideoPlayConfig;
import com.kwad.sdk.api.model.AdExposureFailedReason;
import com.kwad.sdk.core.response.model.AdTemplate;
import com.brilavan.ad.adapter.KuaiShouAdapter;
import com.brilavan.ad.common.AdCoordinator;
import com.brilavan.ad.common.AdEvent;
import com.brilavan.ad.common.AdParam;
import com.brilavan.core.common.utils.Logger;
import com.brilavan.core.common.utils.MainThreadPoster;
import com.brilavan.core.kinetic.common.param.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import lib.price.json.utils.PriceUtils;

public class KuaiShouRewardAgent {
    /**
     * Loaded ads keyed by AdParam.getId(); a later load for the same id replaces the entry without
     * any report for the old ad.
     */
    private SparseArray<KsRewardVideoAd> rewardVideoAds = new SparseArray<>();
    /**
     * Set by either reward callback and cleared at the start of each show; read when the page
     * closes to choose between success and failure.
     */
    private boolean rewarded = false;
    private AdExposureFailedReason exposureFailedReason;

    /**
     * Creates the one AdExposureFailedReason that releaseAd and the bidding fail callback both
     * reuse, overwriting winEcpm before each report.
     */
    public KuaiShouRewardAgent() {
        if (exposureFailedReason == null) {
            exposureFailedReason = new AdExposureFailedReason();
        }
    }

    public void onAdDestroyed(AdParam adInfo) {

    }

    /**
     * For bidding slots whose ad is still cached, this first reports the lost exposure with a win
     * price derived from this ad's eCPM. The entry is always removed.
     */
    public void releaseAd(AdParam adInfo) {
        KsRewardVideoAd ksRewardVideoAd = rewardVideoAds.get(adInfo.getId());
        if (adInfo.isBidding() && ksRewardVideoAd != null) {
            exposureFailedReason.winEcpm = PriceUtils.toWinEcpm(ksRewardVideoAd.getECPM());
            ksRewardVideoAd.reportAdExposureFailed(2, exposureFailedReason);
        }
        // Also runs for non-bidding slots and for missing entries; removing an absent id leaves
        // the array unchanged.
        rewardVideoAds.remove(adInfo.getId());
    }

    /**
     * @param adInfo       播放视频广告数据
     * @param adEvent 播放视频的广告事件（提供 Activity）
     */
    public void showRewardVideo(AdParam adInfo, AdEvent adEvent) {
        // The ad is taken out of the cache before any check, so a failed or skipped show also
        // consumes it, and a later releaseAd for this id finds nothing to report.
        final KsRewardVideoAd ad = rewardVideoAds.get(adInfo.getId());
        rewardVideoAds.remove(adInfo.getId());
        if (ad != null && ad.isAdEnable()) {
            // Cleared so that a reward from an earlier show cannot turn this one into a success.
            rewarded = false;
            // The application's configuration is only the fallback; the activity's own
            // configuration wins when one is given, because the ad is shown in that activity.
            Configuration config = AdCoordinator.getAdManager().getApplication().getResources().getConfiguration();
            if(adEvent!=null && adEvent.getActivity()!=null){
                config = adEvent.getActivity().getResources().getConfiguration();
            }
            // Only ORIENTATION_LANDSCAPE selects landscape play; portrait and undefined
            // orientations both give showLandscape(false). Sound is enabled either way.
            KsVideoPlayConfig fullScreenConfig = (config.orientation == Configuration.ORIENTATION_LANDSCAPE ? new KsVideoPlayConfig.Builder().showLandscape(true) : new KsVideoPlayConfig.Builder().showLandscape(false)).videoSoundEnable(true).build();
            ad.setRewardAdInteractionListener(new KsRewardVideoAd.RewardAdInteractionListener() {
                @Override
                public void onAdClicked() {
                    adInfo.onClick();
                    Logger.debug(KuaiShouAdapter.TAG, "KSAgent     Video clicked");
                }

                @Override
                public void onPageDismiss() {
                    // The outcome is decided 500 ms after dismissal and reads rewarded at that
                    // moment, so a reward callback arriving within that delay still counts;
                    // onCloseAd always follows the success or failure call.
                    MainThreadPoster.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Logger.debug(KuaiShouAdapter.TAG, "KSAgent     Video closed");
                            if (rewarded) {
                                adInfo.onOpenSuccess();
                            } else {
                                adInfo.onOpenFailSimple("", "Video is not rewarded");
                            }
                            adInfo.onCloseAd();
                        }
                    },500);
                }

                @Override
                public void onVideoPlayError(int errCode, int extra) {
                    Logger.error(KuaiShouAdapter.TAG, "KSAgent     Video play error,errorCode=" + errCode + ",extra=" + extra);
                    // Reports an open failure with the SDK code as the error string; for example,
                    // code 3 with extra 7 gives ("3", "extra:7").
                    adInfo.onOpenFailSimple("" + errCode, "extra:" + extra);
                }

                @Override
                public void onVideoPlayEnd() {
                    Logger.debug(KuaiShouAdapter.TAG, "KSAgent     Video play end");
                }

                @Override
                public void onVideoPlayStart() {
                    Logger.debug(KuaiShouAdapter.TAG, "KSAgent     Video play start");
                    // The show is reported to adInfo when play starts, not when the ad loads.
                    adInfo.onSelfShow();
                }

                @Override
                public void onVideoSkipToEnd(long l) {
                    Logger.debug(KuaiShouAdapter.TAG, "KSAgent     Video play onVideoSkipToEnd");
                }

                @Override
                public void onRewardVerify() {
                    Logger.debug(KuaiShouAdapter.TAG, "KSAgent     Video reward");
                    // Set before onReward so that the delayed dismiss handler sees the reward.
                    rewarded = true;
                    adInfo.onReward();
                }

                @Override
                public void onRewardStepVerify(int taskType, int currentTaskStatus) {
                    // Any step callback marks the show as rewarded, even when taskType is 0 and no
                    // award phase is set.
                    rewarded = true;
                    Logger.error(KuaiShouAdapter.TAG, "KSAgent   onRewardStepVerify taskType =" + taskType + "--currentTaskStatus = " + currentTaskStatus);
                    // Status 0, 1 and 2 map to award phases 2, 3 and 4; any other status, for
                    // example -1, resets the phase to 0.
                    if (taskType != 0) {
                        if (currentTaskStatus == 0) {
                            adInfo.setAwardPhase(2);
                            Logger.debug(KuaiShouAdapter.TAG, "KSAgent onRewardStepVerify set REWARD_STATUS_STAGE1");
                        } else if (currentTaskStatus == 1) {
                            adInfo.setAwardPhase(3);
                            Logger.debug(KuaiShouAdapter.TAG, "KSAgent onRewardStepVerify set REWARD_STATUS_STAGE2");
                        } else if (currentTaskStatus == 2) {
                            adInfo.setAwardPhase(4);
                            Logger.debug(KuaiShouAdapter.TAG, "KSAgent onRewardStepVerify set REWARD_STATUS_STAGE3");
                        } else {
                            adInfo.setAwardPhase(0);
                            Logger.debug(KuaiShouAdapter.TAG, "KSAgent onRewardStepVerify set REWARD_STATUS_DEFAULT");
                        }
                    }
                }

                @Override
                public void onExtraRewardVerify(int i) {
                }
            });
            // Without an activity nothing is shown and adInfo gets no callback. The ad is already
            // out of the cache, so the next show for this id takes the null-ad failure branch.
            if (adEvent != null && adEvent.getActivity() != null) {
                if (adInfo.isBidding()) {
                    // For bidding slots, the SDK is given the bid price before the show, converted
                    // from the ad's own eCPM by PriceUtils.toBidEcpm.
                    ad.setBidEcpm(PriceUtils.toBidEcpm(ad.getECPM()));
                }
                ad.showRewardVideoAd(adEvent.getActivity(), fullScreenConfig);
            } else {
                Logger.debug(KuaiShouAdapter.TAG, "KSAgent     container is null");
            }
        } else {
            // Reached when nothing was cached for the id, or when the SDK reports that the ad can
            // no longer be shown.
            Logger.error(KuaiShouAdapter.TAG, "KSAgent     Video is null or is not enable");
            adInfo.onOpenFailSimple("", "Video is null or is not enable");
        }
    }

    /**
     * 加载视频广告
     *
     * @param adInfo 视频广告数据
     */
    public void loadRewardVideo(final AdParam adInfo) {
        // The ad code must be a decimal number; anything else throws NumberFormatException before
        // any request is made.
        long rewardVideoCodeId = Long.parseLong(adInfo.getCode());
        JSONObject extraDataObject = new JSONObject();
        // A JSONException is only printed, so the object then holds whatever keys were put before
        // the exception.
        try {
            extraDataObject.put("tradeId", adInfo.getTradeId());
            extraDataObject.put("sid", adInfo.getSid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Passed to the SDK as reward-callback extra data: the Android ID under thirdUserId, and
        // the JSON above, as a string, under extraData.
        Map<String, String> extraData = new HashMap<>();
        extraData.put("thirdUserId", Utils.get_androidid());
        extraData.put("extraData", extraDataObject.toString());
        Logger.debug("SHLogUtil", Utils.get_androidid() + "+++" + extraDataObject.toString());
        KsScene scene = new KsScene.Builder(rewardVideoCodeId).rewardCallbackExtraData(extraData).build();
        KsAdSDK.getLoadManager().loadRewardVideoAd(scene, new KsLoadManager.RewardVideoAdListener() {
            @Override
            public void onError(int code, String msg) {
                adInfo.onLoadFail("" + code, msg);
                Logger.error(KuaiShouAdapter.TAG, "KSAgent     Video load fail,errorCode=" + code + ",errorMsg=" + msg);
            }

            /**
             * 视频广告加载结果回调
             * @param adList 加载的广告对象列表
             */
            @Override
            public void onRewardVideoAdLoad(final List<KsRewardVideoAd> adList) {
                Logger.error(KuaiShouAdapter.TAG, "KSAgent     onRewardVideoAdLoad ");
                AdTemplate.tjEvent(adInfo.getCode());
                // Called before the list is checked, so it fires even when the result is empty and
                // a load failure follows.
                adInfo.onLoadData();
                // Only the first ad of a non-empty list is kept; any others are dropped.
                if (adList != null && adList.size() > 0) {
                    //视频数据加载成功
                    KsRewardVideoAd mRewardVideoAd = adList.get(0);
                    // Stored before the bid or success report, so a show triggered by either
                    // report finds it.
                    rewardVideoAds.put(adInfo.getId(), mRewardVideoAd);
                    if (adInfo.isBidding()) {
                        // For bidding slots the callback is set before the eCPM is offered.
                        // onSuccess completes the load, while onFail reports the lost exposure
                        // with this ad's win price and drops the ad from the cache, as releaseAd
                        // does.
                        adInfo.setCallback(new AdParam.LoadCallback() {
                            @Override
                            public void onSuccess() {
                                Logger.error(KuaiShouAdapter.TAG, "KSAgent     onRewardVideoAdLoad ");
                                adInfo.onNativeSuccess();
                            }

                            @Override
                            public void onFail() {
                                if (adInfo.isBidding()) {
                                    exposureFailedReason.winEcpm = PriceUtils.toWinEcpm(mRewardVideoAd.getECPM());
                                    mRewardVideoAd.reportAdExposureFailed(2, exposureFailedReason);
                                }
                                rewardVideoAds.remove(adInfo.getId());
                            }
                        });
                        // The raw SDK eCPM is offered here; the PriceUtils conversions are applied
                        // only when reporting a win price or setting the bid.
                        adInfo.onBiddingEcpm(mRewardVideoAd.getECPM());
                    } else {
                        // Non-bidding slots count as loaded at once.
                        adInfo.onNativeSuccess();
                    }
                    // A second listener handles the SDK's play-again video; it reports the extra
                    // shows and clicks through the separate reportShowAgain and reportClickAgain
                    // calls.
                    mRewardVideoAd.setRewardPlayAgainInteractionListener(new KsRewardVideoAd.RewardAdInteractionListener() {
                        @Override
                        public void onAdClicked() {
                            Logger.error(KuaiShouAdapter.TAG, "KSAgent    PlayAgain  onVideo onAdVideoBarClick");
                            adInfo.reportClickAgain();
                        }

                        @Override
                        public void onPageDismiss() {
                            Logger.error(KuaiShouAdapter.TAG, "KSAgent    PlayAgain  onVideo onPageDismiss");
                            // Closing the play-again page always reports success, with no reward
                            // check, then closes the ad and clears any cache entry for the id.
                            adInfo.onOpenSuccess();
                            adInfo.onCloseAd();
                            rewardVideoAds.remove(adInfo.getId());
                        }

                        @Override
                        public void onVideoPlayError(int i, int i1) {
                            Logger.error(KuaiShouAdapter.TAG, "KSAgent    PlayAgain  onVideo onVideoPlayError");
                        }

                        @Override
                        public void onVideoPlayEnd() {
                            Logger.error(KuaiShouAdapter.TAG, "KSAgent    PlayAgain  onVideo onVideoComplete");
                            // Both play end and reward verification re-enable the AdParam through
                            // setEnabled(true).
                            adInfo.setEnabled(true);
                        }

                        @Override
                        public void onVideoPlayStart() {
                            Logger.error(KuaiShouAdapter.TAG, "KSAgent    PlayAgain  onVideo onAdShow");
                            adInfo.reportShowAgain();
                        }

                        @Override
                        public void onVideoSkipToEnd(long l) {

                        }

                        @Override
                        public void onRewardVerify() {
                            Logger.error(KuaiShouAdapter.TAG, "KSAgent    PlayAgain  onVideo onRewardVerify");
                            adInfo.setEnabled(true);
                        }

                        @Override
                        public void onExtraRewardVerify(int i) {

                        }

                        @Override
                        public void onRewardStepVerify(int i, int i1) {
                            Logger.error(KuaiShouAdapter.TAG, "KSAgent    PlayAgain  onVideo onRewardStepVerify taskType =" + i + "--currentTaskStatus = " + i1);
                        }
                    });
                    Logger.debug(KuaiShouAdapter.TAG, "KSAgent     Video load success" + adInfo.getId());
                } else {
                    // A null or empty list is reported as a load failure with an empty code.
                    adInfo.onLoadFail("", "Ad data is null");
                    Logger.error(KuaiShouAdapter.TAG, "KSAgent     Video load fail,adList return empty");
                }
            }

            @Override
            public void onRewardVideoResult(List<KsRewardVideoAd> adList) {

            }
        });
    }
}
