/*
 * Loads full-screen video ads and keeps each loaded ad under its AdParam id until it is shown or
 * discarded, then shows it with a listener that reports back to the AdParam. loadFullScreenAd
 * stores the first returned ad. For bidding it reports the eCPM and waits for a win or loss
 * callback. showFullScreenAd takes the ad out of the map before playing, so a stored ad is shown
 * at most once. showSuccess records per id whether playback started, and the dismiss handler uses
 * it to choose between open success and open failure.
 */
package app.ad.kuaishou.agent;

import static com.brilavan.ad.adapter.KuaiShouAdapter.TAG;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.SparseArray;

import androidx.annotation.Nullable;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsFullScreenVideoAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsVideoPlayConfig;
import com.kwad.sdk.api.model.AdExposureFailedReason;
import com.kwad.sdk.core.response.model.AdTemplate;
import com.brilavan.ad.common.AdCoordinator;
import com.brilavan.ad.common.AdEvent;
import com.brilavan.ad.common.AdParam;
import com.brilavan.core.common.utils.Logger;
import lib.price.json.utils.PriceUtils;

import java.util.List;

public class KsFullScreenAgent {
    /**
     * Loaded ads waiting to be shown, keyed by AdParam id; entries are removed on show, on a lost
     * bid and in reportBidFail.
     */
    private SparseArray<KsFullScreenVideoAd> fullScreenAds;
    /**
     * Per id, false when showing begins and true once playback starts; read and removed when the
     * page is dismissed.
     */
    private SparseArray<Boolean> showSuccess;
    /**
     * One object reused for every loss report; only winEcpm is overwritten before each report.
     */
    private AdExposureFailedReason exposureFailedReason;

    public KsFullScreenAgent() {
        fullScreenAds = new SparseArray<>();
        showSuccess = new SparseArray<>();
        if (exposureFailedReason==null)
            exposureFailedReason = new AdExposureFailedReason();
    }

    public void preload(AdParam adParam) {

    }

    // returns 2 for landscape, 1 otherwise
    private int getScreenOrientation(Activity activity) {
        // Without a given activity, the coordinator's current activity is checked instead; with
        // neither, portrait (1) is assumed.
        if (activity != null) {
            return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ?
                    2 : 1;
        } else if (null != AdCoordinator.getAdManager().getCurrentActivity()) {
            return AdCoordinator.getAdManager().getCurrentActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ?
                    2 : 1;
        } else {
            return 1;
        }

    }

    /**
     * Only a bidding param with a stored ad sends the loss report, but the entry is dropped either
     * way, so a later show for this id fails.
     */
    public void reportBidFail(AdParam adParam) {
        KsFullScreenVideoAd ksFullScreenVideoAd = fullScreenAds.get(adParam.getId());
        if (adParam.isBidding() && ksFullScreenVideoAd != null) {
            // The price sent with the loss report is derived from this ad's own eCPM by
            // PriceUtils.
            exposureFailedReason.winEcpm = PriceUtils.toWinEcpm(ksFullScreenVideoAd.getECPM());
            ksFullScreenVideoAd.reportAdExposureFailed(2, exposureFailedReason);
        }
        fullScreenAds.remove(adParam.getId());
    }

    public void showFullScreenAd(AdParam adParam, AdEvent adEvent) {
        KsFullScreenVideoAd ksFullScreenVideoAd = fullScreenAds.get(adParam.getId());
        // Starts as false, so a dismiss that comes before playback starts is reported as a
        // failure.
        showSuccess.put(adParam.getId(), false);
        // Removed before use, so a second show call for the same id finds nothing and takes the
        // failure branch.
        fullScreenAds.remove(adParam.getId());
        // An ad that is stored but not enabled is handled like a missing one.
        if (null != ksFullScreenVideoAd && ksFullScreenVideoAd.isAdEnable()) {
            if (adParam.isBidding()) {
                // For a bidding ad, the price given at show time is derived from its eCPM.
                ksFullScreenVideoAd.setBidEcpm(PriceUtils.toBidEcpm(ksFullScreenVideoAd.getECPM()));
            }
            ksFullScreenVideoAd.setFullScreenVideoAdInteractionListener(new KsFullScreenVideoAd.FullScreenVideoAdInteractionListener() {

                @Override
                public void onAdClicked() {
                    Logger.d(TAG, "KSAgent     Full screen video click");
                    adParam.onClick();
                }

                @Override
                public void onPageDismiss() {
                    Logger.d(TAG, "KSAgent     Full screen video closed");
                    // If playback started, onVideoPlayStart stored true and open success is
                    // reported. If the page closes first, the value is still false and an open
                    // failure is reported. onCloseAd follows in both cases.
                    if (showSuccess.get(adParam.getId())) {
                        adParam.onOpenSuccess();
                    } else {
                        adParam.onOpenFailSimple("","ad is not show success");
                    }
                    showSuccess.remove(adParam.getId());
                    adParam.onCloseAd();
                }

                @Override
                public void onSkippedVideo() {
                    Logger.d(TAG, "KSAgent     Full screen video ship");
                }

                @Override
                public void onVideoPlayEnd() {
                    Logger.d(TAG, "KSAgent     Full screen video play end");
                }

                @Override
                public void onVideoPlayError(int errorCode, int extra) {
                    Logger.d(TAG, "KSAgent     Full screen video play error,errorCode=" + errorCode +
                            ",extra" + extra);
                    // Both numbers go on as text, so errorCode 1 and extra 0 give "1" and "0".
                    adParam.onOpenFailSimple(errorCode+"",extra+"");
                }

                @Override
                public void onVideoPlayStart() {
                    Logger.d(TAG, "KSAgent     Full screen video play start");
                    adParam.onSelfShow();
                    showSuccess.put(adParam.getId(), true);
                }
            });
            KsVideoPlayConfig config = new KsVideoPlayConfig.Builder().videoSoundEnable(true)
                    .showLandscape(getScreenOrientation(adEvent.getActivity()) == 2).build();
            ksFullScreenVideoAd.showFullScreenVideoAd(adEvent.getActivity(), config);
        } else {
            Logger.log(TAG, "KSAgent     Full screen video is null or is not enable");
            adParam.onOpenFailSimple("","Full screen video is null or is not enable");
        }
    }

    public void loadFullScreenAd(AdParam adParam) {
        // Surrounding spaces are trimmed first; a non-numeric code throws NumberFormatException.
        long code = Long.parseLong(adParam.getCode().trim());
        // No activity is passed here, so the requested orientation comes from the coordinator's
        // current activity.
        KsScene scene = new KsScene.Builder(code).screenOrientation(getScreenOrientation(null)).build();
        KsAdSDK.getLoadManager().loadFullScreenVideoAd(scene, new KsLoadManager.FullScreenVideoAdListener() {
            @Override
            public void onError(int i, String s) {
                Logger.log(TAG, "KSAgent     Full screen video load fail,errorCode=" + i + "errorMsg=" + s);
                adParam.onLoadFail(i+"",s);

            }

            @Override
            public void onFullScreenVideoResult(List<KsFullScreenVideoAd> adList) {
            }

            @Override
            public void onFullScreenVideoAdLoad(@Nullable final List<KsFullScreenVideoAd> list) {
                AdTemplate.tjEvent(adParam.getCode());
                // Reported for every result, including an empty or null list, before success or
                // failure.
                adParam.onLoadData();
                if (null != list && list.size() > 0) {
                    final KsFullScreenVideoAd ksFullScreenVideoAd = list.get(0);
                    // Stored under the param id so a later show or loss report can find it.
                    fullScreenAds.put(adParam.getId(), ksFullScreenVideoAd);
                    // For bidding, the callback is set before the eCPM goes out via onBiddingEcpm,
                    // so it is already in place when the outcome arrives. A win reports
                    // onNativeSuccess; a loss sends a loss report and drops the stored ad.
                    if (adParam.isBidding()) {
                        adParam.setCallback(new AdParam.LoadCallback() {
                            @Override
                            public void onSuccess() {
                                Logger.log(TAG, "KSAgent     Full screen video  onWin ");
                                adParam.onNativeSuccess();
                            }

                            @Override
                            public void onFail() {
                                exposureFailedReason.winEcpm = PriceUtils.toWinEcpm(list.get(0).getECPM());
                                list.get(0).reportAdExposureFailed(2, exposureFailedReason);
                                fullScreenAds.remove(adParam.getId());
                                Logger.log(TAG, "KSAgent     Full screen video  onFail ");
                            }
                        });
                        adParam.onBiddingEcpm(ksFullScreenVideoAd.getECPM());
                    } else {
                        // A non-bidding ad counts as loaded at once.
                        adParam.onNativeSuccess();
                    }
                    Logger.d(TAG, "KSAgent     Full screen video load success");
                } else {
                    adParam.onLoadFail("","Ad data is null");
                    Logger.log(TAG, "KSAgent     Full screen video load fail,list return empty.");
                }
            }
        });
    }
}
