/*
 * Loads and shows full-screen interstitial ads through the SDK's UnifiedInterstitialAD, with one
 * ad for each AdParam id. loadInterstitial builds the ad against the current activity and stores
 * it in interstitialAds. The SDK listener then reports data, readiness, exposure, clicks and
 * closing back to the AdParam that started the load. Readiness goes through onReady: a non-bidding
 * param is told it succeeded, and a bidding param gets the eCPM plus a callback that reports
 * success or a loss. show must follow a load for the same id, and it drops the stored ad whether
 * or not it could show it.
 */
package com.norneVio.ADAgents;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.ADRewardListener;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener;
import com.qq.e.comm.util.AdError;
import com.brilavan.ad.common.AdEvent;
import com.brilavan.ad.common.AdCoordinator;
import com.brilavan.ad.common.AdParam;
import com.brilavan.core.common.utils.Logger;

import java.util.Map;

public class GdtFullScreenAgent extends GdtBiddingReporter {
    /**
     * Ads created by loadInterstitial, keyed by AdParam id; show and onNoAD remove the entry, and
     * a later load with the same id overwrites it.
     */
    private final SparseArray<UnifiedInterstitialAD> interstitialAds = new SparseArray<>();
    /**
     * Per-id opened flag: it is set false when the ad becomes ready and true in onADOpened, and
     * onADClosed reads it and then deletes it. A missing key reads as false, so a close without an
     * open reports no onOpenSuccess.
     */
    private final SparseBooleanArray openedFlags = new SparseBooleanArray();

    /**
     * Must run before loadFullScreenAD so the request carries these options: muted autoplay, no
     * detail page, cover image and progress bar on, and video duration limited to a minimum of 5
     * and a maximum of 60.
     */
    private void applyVideoOptions(UnifiedInterstitialAD unifiedInterstitialAD) {
        unifiedInterstitialAD.setVideoOption(new VideoOption.Builder()
                .setAutoPlayMuted(true)
                .setEnableDetailPage(false)
                .setAutoPlayPolicy(1)
                .setNeedCoverImage(true)
                .setNeedProgressBar(true)
                .build());
        unifiedInterstitialAD.setMinVideoDuration(5);
        unifiedInterstitialAD.setMaxVideoDuration(60);
    }

    public void release(AdParam adParam) {
        // Releasing only reports a lost bid for this id; the actual request is made by
        // loadInterstitial.
        reportLoss(interstitialAds, adParam);
    }

    /**
     * The ad is shown only when one is stored for this id and the event carries an activity, and
     * the win is reported just before showFullScreenAD. Otherwise the open fails with code "-14".
     * The entry is removed in both cases, so a second show for the same id fails until
     * loadInterstitial runs again.
     */
    public void show(AdParam adParam, AdEvent adEvent) {
        Logger.d("ad-gdt", "GDTUnifiedFullScreenAgent     open unified FullScreenIntersitial");
        UnifiedInterstitialAD interstitialAD = interstitialAds.get(adParam.getId());
        if (interstitialAD != null && adEvent != null && adEvent.getActivity() != null) {
            reportWin(interstitialAds, adParam);
            interstitialAD.showFullScreenAD(adEvent.getActivity());
        } else {
            adParam.onOpenFailSimple("-14", "unifiedInterstitialAD is null");
        }
        interstitialAds.remove(adParam.getId());
    }

    public void onHide(AdParam adParam) {

    }

    /**
     * When the activity is null, finishing or destroyed, this returns before calling any AdParam
     * method, so the caller gets neither a success nor a failure for this load.
     */
    public void loadInterstitial(final AdParam adParam) {
        Logger.log("ad-gdt","GDTUnifiedFullScreenAgent     code = " + adParam.getCode()+ (AdCoordinator.getAdManager().getCurrentActivity()==null));
        //activity不可用时不加载
        Activity activity = AdCoordinator.getAdManager().getCurrentActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Activity.isDestroyed exists only from API 17, hence the version guard.
        if (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed()) {
            return;
        }
        // The listener captures adParam, so every callback below reports to the param that started
        // this particular load.
        UnifiedInterstitialAD unifiedInterstitialAD = new UnifiedInterstitialAD(activity,
                adParam.getCode(), new UnifiedInterstitialADListener() {
            @Override
            public void onVideoCached() {
                //视频广告在缓存完成后就绪
                onReady();
            }

            // Shared ready path for video ads (after caching) and other ads (on data receipt). It
            // resets the opened flag to false. A bidding param fails if the map entry is gone;
            // otherwise it gets a win/loss callback and the eCPM, and an eCPM of -1 fails the load
            // instead.
            private void onReady() {
                openedFlags.put(adParam.getId(), false);
                UnifiedInterstitialAD unifiedInterstitialAD = interstitialAds.get(adParam.getId());
                if (adParam.isBidding()) {
                    if (unifiedInterstitialAD == null) {
                        adParam.onLoadFail("", "unifiedInterstitialAD==null");
                    } else {
                        int ecpm = unifiedInterstitialAD.getECPM();
                        // The callback is registered before the eCPM is passed on: onSuccess
                        // reports the ad ready, and onFail reports a loss for this id.
                        adParam.setCallback(new AdParam.LoadCallback() {
                            @Override
                            public void onSuccess() {
                                Logger.log("ad-gdt", "GDTUnifiedFullScreenAgent bid onWin");
                                adParam.onNativeSuccess();
                            }

                            @Override
                            public void onFail() {
                                Logger.log("ad-gdt", "GDTUnifiedFullScreenAgent bid onFail");
                                reportLoss(interstitialAds, adParam);
                            }
                        });
                        if (ecpm != -1) {
                            adParam.onBiddingEcpm(ecpm);
                        } else {
                            adParam.onLoadFail("", "请检查一下bid源是否配错");
                        }
                    }
                } else {
                    adParam.onNativeSuccess();
                }

            }

            @Override
            public void onADReceive() {
                //广告数据回调成功
                adParam.onLoadData();
                // onLoadData is reported even when the map no longer holds the ad. The
                // download-info URL and the request_id are read only when the ad is there.
                UnifiedInterstitialAD unifiedInterstitialAD = interstitialAds.get(adParam.getId());
                if (unifiedInterstitialAD != null) {
                    String apkInfoUrl = unifiedInterstitialAD.getApkInfoUrl();
                    Logger.log("ad-gdt", "GDT url" + apkInfoUrl);
                    GdtUtils.reportAdData(adParam, apkInfoUrl);
                }
                // request_id is copied into the param's extras only when the extra-info map holds
                // a non-empty value under that key.
                if (unifiedInterstitialAD != null && unifiedInterstitialAD.getExtraInfo() != null &&
                        !TextUtils.isEmpty((String) unifiedInterstitialAD.getExtraInfo().get("request_id"))) {
                    adParam.putExtra("request_id", (String) unifiedInterstitialAD.getExtraInfo().get("request_id"));
                }
                //非视频广告收到数据即就绪
                if (unifiedInterstitialAD != null && unifiedInterstitialAD.getAdPatternType() != 2) {
                    onReady();
                }
            }

            @Override
            public void onADExposure() {
                Logger.log("ad-gdt", "GDTUnifiedFullScreenAgent     unifiedFullScreen plaque onADExposure,id=" + adParam.getId());
                adParam.onSelfShow();
            }

            @Override
            public void onADClicked() {
                Logger.log("ad-gdt", "GDTUnifiedFullScreenAgent     unifiedFullScreen plaque clicked,id=" + adParam.getId());
                adParam.onClick();
            }

            @Override
            public void onADLeftApplication() {

            }

            @Override
            public void onADOpened() {
                Logger.log("ad-gdt", "GDTUnifiedFullScreenAgent     unifiedFullScreen plaque opened,id=" + adParam.getId());
                // Recorded so that onADClosed can tell a real open apart from a close that arrives
                // without one.
                openedFlags.put(adParam.getId(), true);
            }

            @Override
            public void onADClosed() {
                Logger.log("ad-gdt", "GDTUnifiedFullScreenAgent     unified plaque closed");
                // onOpenSuccess is reported at close time, and only after onADOpened; onCloseAd is
                // reported either way.
                if (openedFlags.get(adParam.getId())) {
                    adParam.onOpenSuccess();
                }
                openedFlags.delete(adParam.getId());
                adParam.onCloseAd();
                UnifiedInterstitialAD unifiedInterstitialAD = interstitialAds.get(adParam.getId());
                // If the ad is still stored under this id, it is closed and destroyed here; the
                // map entry itself is left in place.
                if (unifiedInterstitialAD != null) {
                    Logger.log("ad-gdt", "GDTUnifiedFullScreenAgent     unified plaque destroy");
                    unifiedInterstitialAD.close();
                    unifiedInterstitialAD.destroy();
                }
            }

            @Override
            public void onNoAD(AdError adError) {
                Logger.log("ad-gdt", "GDTUnifiedFullScreenAgent     unifiedFullScreen plaque load fail,errorCode=" + adError.getErrorCode() + ",errorMsg=" + adError.getErrorMsg());
                adParam.onLoadFail(String.valueOf(adError.getErrorCode()), adError.getErrorMsg());
                // With the entry gone, a later show for this id takes the "-14" failure path.
                interstitialAds.remove(adParam.getId());
            }

            @Override
            public void onRenderSuccess() {
                Logger.log("ad-gdt", "GDTUnifiedFullScreenAgent     unifiedFullScreen plaque onRenderSuccess,id=" + adParam.getId());
            }

            @Override
            public void onRenderFail() {
                Logger.log("ad-gdt", "GDTUnifiedFullScreenAgent     unifiedFullScreen plaque onRenderFail,id=" + adParam.getId());
            }
        });
        applyVideoOptions(unifiedInterstitialAD);
        // The request starts here, after the video options are applied; the media listener below
        // only logs playback events.
        unifiedInterstitialAD.loadFullScreenAD();
        unifiedInterstitialAD.setMediaListener(new UnifiedInterstitialMediaListener() {
            @Override
            public void onVideoInit() {
                Logger.d("ad-gdt", "GDTUnifiedFullScreenAgent     onVideoInit");
            }

            @Override
            public void onVideoLoading() {
                Logger.d("ad-gdt", "GDTUnifiedFullScreenAgent     onVideoLoading");
            }

            @Override
            public void onVideoReady(long l) {
                Logger.d("ad-gdt", "GDTUnifiedFullScreenAgent     onVideoReady," + l);
            }

            @Override
            public void onVideoStart() {
                Logger.d("ad-gdt", "GDTUnifiedFullScreenAgent     onVideoStart");
            }

            @Override
            public void onVideoPause() {
                Logger.d("ad-gdt", "GDTUnifiedFullScreenAgent     onVideoPause");
            }

            @Override
            public void onVideoComplete() {
                Logger.d("ad-gdt", "GDTUnifiedFullScreenAgent     onVideoComplete");
            }

            @Override
            public void onVideoError(AdError adError) {
                Logger.d("ad-gdt", "GDTUnifiedFullScreenAgent     onVideoError,errorCode=" + adError.getErrorCode() + ",message=" + adError.getErrorMsg());
            }

            @Override
            public void onVideoPageOpen() {
                Logger.d("ad-gdt", "GDTUnifiedFullScreenAgent     onVideoPageOpen");
            }

            @Override
            public void onVideoPageClose() {
                Logger.d("ad-gdt", "GDTUnifiedFullScreenAgent     onVideoPageClose");
            }
        });
        // The listener callbacks find this instance in interstitialAds by id, so they depend on
        // this entry being present.
        interstitialAds.put(adParam.getId(), unifiedInterstitialAD);
        unifiedInterstitialAD.setRewardListener(new ADRewardListener() {
            @Override
            public void onReward(Map<String, Object> map) {
                Logger.d("ad-gdt", "GDTUnifiedFullScreenAgent onReward " + map.get("transId"));
                // The reward only sets award phase 1 on the param; transId is logged and nothing
                // else is read from the map.
                adParam.setAwardPhase(1);
            }
        });
    }
}
