/*
 * Loads, shows and closes interstitial ads through the SDK's UnifiedInterstitialAD, keyed by the
 * AdParam id. requestAd builds the ad with a listener, sets up video, starts the load and stores
 * the ad in adsById. The listener forwards SDK events to the AdParam; after rendering it either
 * reports the ad's eCPM for bidding or signals success directly. showAd then shows the stored ad
 * on the event's activity and drops it from the map, while releaseAd and the bid-loss callback
 * hand the map to reportLoss. openedFlags carries state across rendering, opening and closing, so
 * onOpenSuccess fires only for an ad whose open callback came first.
 */
package com.norneVio.ADAgents;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener;
import com.qq.e.comm.util.AdError;
import com.brilavan.ad.common.AdCoordinator;
import com.brilavan.ad.common.AdEvent;
import com.brilavan.ad.common.AdParam;
import com.brilavan.core.common.utils.Logger;
import com.brilavan.core.kinetic.config.ClientConfig;

public class GdtInterstitialAgent extends GdtBiddingReporter {
    /**
     * Loaded ads by AdParam id: put right after loadAD, and removed on show or load failure. The
     * listener callbacks look the ad up here because the anonymous listener cannot refer to the
     * local being built.
     */
    private final SparseArray<UnifiedInterstitialAD> adsById = new SparseArray<>();
    /**
     * Per-id flag: false after rendering and true once opened. onADClosed removes a true entry and
     * reports open success, so a close with no prior open reports only the close.
     */
    private final SparseArray<Boolean> openedFlags = new SparseArray<>();



    /**
     * Runs before loadAD so the video settings and media listener are in place for the load. The
     * media listener only logs each video stage and never touches AdParam state.
     */
    private void configureVideo(UnifiedInterstitialAD ad) {
        Logger.d("ad-gdt", "GDTUnifiedAgent     Plaque type is video");
        ad.setVideoOption((new VideoOption.Builder()).build());
        ad.setMaxVideoDuration(10);
        ad.setMediaListener(new UnifiedInterstitialMediaListener() {
            @Override
            public void onVideoInit() {
                Logger.d("ad-gdt", "GDTUnifiedAgent     Plaque video init");
            }

            @Override
            public void onVideoLoading() {
                Logger.d("ad-gdt", "GDTUnifiedAgent     Plaque video loading");
            }

            @Override
            public void onVideoReady(long duration) {
                Logger.d("ad-gdt", "GDTUnifiedAgent     Plaque video ready,duration-" + duration);
            }

            @Override
            public void onVideoStart() {
                Logger.d("ad-gdt", "GDTUnifiedAgent     Plaque video start");
            }

            @Override
            public void onVideoPause() {
                Logger.d("ad-gdt", "GDTUnifiedAgent     Plaque video pause");
            }

            @Override
            public void onVideoComplete() {
                Logger.d("ad-gdt", "GDTUnifiedAgent     Plaque video complete");
            }

            @Override
            public void onVideoError(AdError error) {
                Logger.d("ad-gdt", "GDTUnifiedAgent     Plaque video Error,errorCode=" + error.getErrorCode() + ",Msg=" + error.getErrorMsg());
            }

            @Override
            public void onVideoPageOpen() {
                Logger.d("ad-gdt", "GDTUnifiedAgent     Plaque video page open");
            }

            @Override
            public void onVideoPageClose() {
                Logger.d("ad-gdt", "GDTUnifiedAgent     Plaque video page close");
            }
        });
    }

    /**
     * Passes the whole map and the param to the inherited reportLoss; unlike showAd, this leaves
     * the ad in adsById.
     */
    public void releaseAd(AdParam adParam) {
        this.reportLoss(this.adsById, adParam);
    }

    /**
     * Shows only when an ad is stored for this id and the event carries an activity; otherwise it
     * reports an open failure. reportWin receives the map before the removal below.
     */
    public void showAd(AdParam adParam, AdEvent adEvent) {
        UnifiedInterstitialAD unifiedInterstitialAD = this.adsById.get(adParam.getId());
        if (unifiedInterstitialAD != null && adEvent != null && adEvent.getActivity() != null) {
            this.reportWin(this.adsById, adParam);
            unifiedInterstitialAD.show(adEvent.getActivity());
        } else {
            adParam.onOpenFailSimple("", "unifiedInterstitialAD is null or container|container's activity is null");
        }
        // Runs on both branches, so a second showAd for the same id takes the failure path.
        this.adsById.remove(adParam.getId());
    }

    public void closeAd(AdParam adParam) {
        // Only acts in automated-test mode; in normal runs closing happens through the ad's own
        // close and onADClosed.
        if (ClientConfig.getInstance().isAutomatedTest()) {
            UnifiedInterstitialAD unifiedInterstitialAD = this.adsById.get(adParam.getId());
            // the ad is removed from the map once shown
            if (unifiedInterstitialAD != null) {
                unifiedInterstitialAD.close();
            }
        }
    }

    public void requestAd(AdParam adParam) {
        // The value logged after the code is true when there is no current activity.
        Logger.i("ad-gdt", "GDTUnifiedAgent     code = " + adParam.getCode() + (AdCoordinator.getAdManager().getCurrentActivity() == null));
        Activity activity = AdCoordinator.getAdManager().getCurrentActivity();
        // Loads only on a live activity; isDestroyed exists from API 17, so older versions check
        // only isFinishing. With no usable activity nothing is loaded and no callback reaches the
        // AdParam.
        if (activity != null && !activity.isFinishing() && (Build.VERSION.SDK_INT < 17 || !activity.isDestroyed())) {
            UnifiedInterstitialAD ad = new UnifiedInterstitialAD(activity, adParam.getCode(), new UnifiedInterstitialADListener() {
                @Override
                public void onADReceive() {
                    Logger.i("ad-gdt", "GDTUnifiedHalfScreenAgent     unified plaque load success,id=" + adParam.getId());
                    adParam.onLoadData();
                }

                @Override
                public void onVideoCached() {
                    Logger.i("ad-gdt", "GDTUnifiedAgent     unified plaque video cached");
                }

                @Override
                public void onNoAD(AdError adError) {
                    // Drops the stored ad first, so a later showAd for this id reports an open
                    // failure instead of showing.
                    adsById.remove(adParam.getId());
                    Logger.i("ad-gdt", "GDTUnifiedAgent     unified plaque load fail,errorCode=" + adError.getErrorCode() + ",errorMsg=" + adError.getErrorMsg());
                    adParam.onLoadFail(String.valueOf(adError.getErrorCode()), adError.getErrorMsg());
                }

                @Override
                public void onADExposure() {
                    Logger.i("ad-gdt", "GDTUnifiedAgent     unified plaque onADExposure,id=" + adParam.getId());
                    adParam.onSelfShow();
                }

                @Override
                public void onADClicked() {
                    Logger.i("ad-gdt", "GDTUnifiedAgent     unified plaque clicked,id=" + adParam.getId());
                    adParam.onClick();
                }

                @Override
                public void onADClosed() {
                    Logger.i("ad-gdt", "GDTUnifiedAgent     unified plaque closed");
                    // A missing flag counts as not opened, which also avoids unboxing a null
                    // Boolean.
                    if (openedFlags.get(adParam.getId()) != null && openedFlags.get(adParam.getId())) {
                        openedFlags.remove(adParam.getId());
                        adParam.onOpenSuccess();
                    }

                    adParam.onCloseAd();
                    // After showAd has removed the entry this lookup is null and the close and
                    // destroy are skipped; they run only while the ad is still stored.
                    UnifiedInterstitialAD unifiedInterstitialAD = adsById.get(adParam.getId());
                    if (unifiedInterstitialAD != null) {
                        Logger.i("ad-gdt", "GDTUnifiedAgent     unified plaque destroy");
                        unifiedInterstitialAD.close();
                        unifiedInterstitialAD.destroy();
                    }

                }

                @Override
                public void onADOpened() {
                    Logger.i("ad-gdt", "GDTUnifiedAgent     unified plaque opened,id=" + adParam.getId());
                    openedFlags.put(adParam.getId(), true);
                }

                @Override
                public void onADLeftApplication() {
                }

                @Override
                public void onRenderSuccess() {
                    UnifiedInterstitialAD unifiedInterstitialAD = adsById.get(adParam.getId());
                    if (unifiedInterstitialAD != null) {
                        String url = unifiedInterstitialAD.getApkInfoUrl();
                        Logger.i("ad-gdt", "GDT url" + url);
                        GdtUtils.reportAdData(adParam, url);
                    }
                    // Copies request_id into the AdParam only when the extra info map holds a
                    // non-empty value for it.
                    if (unifiedInterstitialAD != null && unifiedInterstitialAD.getExtraInfo() != null
                            && !TextUtils.isEmpty((String) unifiedInterstitialAD.getExtraInfo().get("request_id"))) {
                        adParam.putExtra("request_id", (String) unifiedInterstitialAD.getExtraInfo().get("request_id"));
                    }
                    // With bidding, the eCPM is reported and the outcome arrives later through the
                    // callback set below: onSuccess completes the load, and onFail reports the
                    // loss. Without bidding, the load succeeds at once.
                    if (adParam.isBidding()) {
                        if (unifiedInterstitialAD == null) {
                            adParam.onLoadFail("", "unifiedInterstitialAD==null");
                            return;
                        }
                        int ecpm = unifiedInterstitialAD.getECPM();
                        adParam.setCallback(new AdParam.LoadCallback() {
                            @Override
                            public void onSuccess() {
                                Logger.i("ad-gdt", "GDTUnifiedHalfScreenAgent bid onWin");
                                adParam.onNativeSuccess();
                            }

                            @Override
                            public void onFail() {
                                Logger.i("ad-gdt", "GDTUnifiedHalfScreenAgent bid onFail");
                                reportLoss(adsById, adParam);
                            }
                        });
                        // An eCPM of -1 fails the load with a configuration message and returns
                        // before openedFlags is set.
                        if (ecpm == -1) {
                            adParam.onLoadFail("", "请检查一下bid源是否配错");
                            return;
                        } else {
                            adParam.onBiddingEcpm(ecpm);
                        }
                    } else {
                        adParam.onNativeSuccess();
                    }
                    // Reached only when rendering finished without an early return. It resets the
                    // flag, so a new onADOpened is needed before a close counts as an open
                    // success.
                    openedFlags.put(adParam.getId(), false);
                }

                @Override
                public void onRenderFail() {
                }
            });
            // Order matters: video setup goes before loadAD and the map entry after it. A callback
            // that fired before the put would find no stored ad.
            configureVideo(ad);
            ad.loadAD();
            this.adsById.put(adParam.getId(), ad);
        }
    }
}
