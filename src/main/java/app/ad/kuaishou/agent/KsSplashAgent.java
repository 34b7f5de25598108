/*
 * Loads, stores and renders splash-screen ads, either through the AdParam flow or through a
 * standalone path started by openSplash. In the AdParam flow, loadAd stores the ad by param id and
 * bids as the full-screen agent does; showAd then removes the ad and renders it through the
 * singleton. openSplash sets up the SDK, loads an ad and renders it at once with a null AdParam
 * and AdEvent, so its events go to AdParam.trackEvent under the static slotId. renderSplash puts
 * the view into the AdEvent or into an inflated container, and removeSplashView takes it down.
 */
package app.ad.kuaishou.agent;

import static com.brilavan.ad.adapter.KuaiShouAdapter.TAG;

import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.ad.kuaishou.R;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsSplashScreenAd;
import com.kwad.sdk.api.model.AdExposureFailedReason;
import com.kwad.sdk.core.response.model.AdTemplate;
import com.brilavan.ad.common.AdCoordinator;
import com.brilavan.ad.common.AdEvent;
import com.brilavan.ad.common.AdParam;
import com.brilavan.core.common.view.ViewUtils;
import com.brilavan.core.common.utils.Logger;
import lib.price.json.utils.PriceUtils;

public class KsSplashAgent {

    /**
     * Created lazily on the first getInstance call.
     */
    private static KsSplashAgent instance;

    private SparseArray<KsSplashScreenAd> splashAds;
    /**
     * Static and set up only in getInstance, so loss reports from reportBidFail and the bid
     * callback need getInstance to have run first.
     */
    private static AdExposureFailedReason exposureFailedReason;

    /**
     * Slot id from the last openSplash call, used by trackEvent whenever no AdParam exists.
     */
    public static String slotId;

    /**
     * Static; holds the most recently rendered splash view, which removeSplashView detaches.
     */
    private static View splashView;
    /**
     * Set only when renderSplash runs without an AdEvent; reset to null by removeSplashView.
     */
    private FrameLayout splashContainer;
    private FrameLayout fragmentContainer;

    public static KsSplashAgent getInstance() {
        if (instance == null) {
            instance = new KsSplashAgent();
        }

        if (exposureFailedReason==null)
            exposureFailedReason = new AdExposureFailedReason();
        return instance;
    }

    public KsSplashAgent() {
        splashAds = new SparseArray<>();
    }

    /**
     * Runs after show end, show error and skip, removing the splash view in each case.
     */
    private void onAdFinished() {
        removeSplashView();
    }

    public void loadAd(AdParam adParam) {
        // Surrounding spaces are trimmed; a non-numeric code throws NumberFormatException.
        long code = Long.parseLong(adParam.getCode().trim());
        KsScene scene = new KsScene.Builder(code).build();

        KsAdSDK.getLoadManager().loadSplashScreenAd(scene, new KsLoadManager.SplashScreenAdListener() {

            @Override
            public void onError(int errorCode, String errorMsg) {
                Logger.d(TAG, "KSAgent     Splash load failed;errorCode=" + errorCode + ",errorMsg=" + errorMsg);
                adParam.onLoadFail(errorCode+"", errorMsg);
            }

            @Override
            public void onRequestResult(int adNumber) {
                Logger.d(TAG, "KSAgent     Splash onRequestResult  " + adNumber);
            }

            @Override
            public void onSplashScreenAdLoad(@Nullable KsSplashScreenAd ksSplashScreenAd) {
                AdTemplate.tjEvent(adParam.getCode());
                // Reported for every result before the null check.
                adParam.onLoadData();
                if (null != ksSplashScreenAd) {
                    Logger.d(TAG,  "KSAgent     Splash load success" + ksSplashScreenAd.getECPM());
                    splashAds.put(adParam.getId(), ksSplashScreenAd);
                    // Same bidding scheme as the full-screen agent: a win reports onNativeSuccess,
                    // and a loss sends a loss report and drops the stored ad.
                    if (adParam.isBidding()) {
                        adParam.setCallback(new AdParam.LoadCallback() {
                            @Override
                            public void onSuccess() {
                                Logger.d(TAG,  "KSAgent     Splash load bid onWin");
                                adParam.onNativeSuccess();
                            }

                            @Override
                            public void onFail() {
                                Logger.d(TAG,  "KSAgent     Splash load bid onFail");
                                exposureFailedReason.winEcpm = PriceUtils.toWinEcpm(ksSplashScreenAd.getECPM());
                                ksSplashScreenAd.reportAdExposureFailed(2, exposureFailedReason);
                                splashAds.remove(adParam.getId());
                            }
                        });
                        adParam.onBiddingEcpm(ksSplashScreenAd.getECPM());
                    } else {
                        adParam.onNativeSuccess();
                    }
                } else {
                    Logger.d(TAG, "KSAgent     Splash loaded,but is null");
                    adParam.onLoadFail("","ksSplashScreenAd is null");
                }
            }
        });
    }

    /**
     * Reports a lost bid and discards the stored ad. A non-bidding param, or one whose ad is gone,
     * is only discarded.
     */
    public void reportBidFail(AdParam adParam) {
        KsSplashScreenAd ksSplashScreenAd = splashAds.get(adParam.getId());
        if (adParam.isBidding() && ksSplashScreenAd != null) {
            exposureFailedReason.winEcpm = PriceUtils.toWinEcpm(ksSplashScreenAd.getECPM());
            ksSplashScreenAd.reportAdExposureFailed(2, exposureFailedReason);
        }
        splashAds.remove(adParam.getId());
    }

    public void showAd(AdParam adParam, AdEvent adEvent) {
        KsSplashScreenAd ksSplashScreenAd = splashAds.get(adParam.getId());
        // Removed before rendering, so a repeat show for this id gets an open failure.
        splashAds.remove(adParam.getId());
        if (null != ksSplashScreenAd) {
            if (adParam.isBidding()) {
                ksSplashScreenAd.setBidEcpm(PriceUtils.toBidEcpm(ksSplashScreenAd.getECPM()));
            }
            // Rendered through the singleton, whose container fields removeSplashView later uses,
            // even when showAd runs on another instance.
            KsSplashAgent.getInstance().renderSplash(adParam,adEvent,ksSplashScreenAd);
        } else {
            adParam.onOpenFailSimple("","ksSplashScreenAd is null");
        }
    }

    public void renderSplash(AdParam adParam,AdEvent adEvent, KsSplashScreenAd ksSplashScreenAd){
        // The listener checks adParam because openSplash renders with a null AdParam.
        splashView = ksSplashScreenAd.getView(AdCoordinator.getAdManager().getApplication(), new KsSplashScreenAd.SplashScreenAdInteractionListener() {
            @Override
            public void onAdClicked() {
                Log.i(TAG, "KSSplash  onAdClicked");
                // Without an AdParam, the click is tracked under the standalone slot id.
                if (adParam!=null)
                    adParam.onClick();
                else
                    AdParam.trackEvent("kuaishou",AdParam.AdStatus.CLICKED,slotId);

            }

            @Override
            public void onAdShowEnd() {
                Log.i(TAG, "KSSplash  onAdShowEnd");
                // Reaching the end of the show counts as open success, followed by close.
                if (adParam!=null){
                    adParam.onOpenSuccess();
                    adParam.onCloseAd();
                }
                else
                    AdParam.trackEvent("kuaishou",AdParam.AdStatus.CLOSE,slotId);

                onAdFinished();
            }

            @Override
            public void onAdShowError(int code, String extra) {
                Log.i(TAG, "KSSplash  \u5f00\u5c4f\u2f34onAdShowError " + code + " extra " + extra);
                // Open failure is reported only with an AdParam; the standalone path tracks
                // nothing here, and the view is removed in both cases.
                if (adParam!=null)
                    adParam.onOpenFailSimple(code+"",extra);

                onAdFinished();
            }

            @Override
            public void onAdShowStart() {
                Log.i(TAG, "KSSplash  onAdShowStart");
                if (adParam!=null)
                    adParam.onSelfShow();
                else
                    AdParam.trackEvent("kuaishou",AdParam.AdStatus.SHOW,slotId);
            }

            @Override
            public void onSkippedAd() {
                Log.i(TAG, "KSSplash onSkippedAd");
                if (adParam!=null){
                    // A skip also counts as open success; the standalone path tracks no event for
                    // it.
                    adParam.onOpenSuccess();
                    adParam.onCloseAd();
                }
                onAdFinished();
            }

            @Override
            public void onDownloadTipsDialogShow() {

            }

            @Override
            public void onDownloadTipsDialogDismiss() {

            }

            @Override
            public void onDownloadTipsDialogCancel() {

            }
        });
        // With an AdEvent, the view is handed over under the name "splash". Otherwise a container
        // is inflated from the current activity and added full size to the coordinator's splash
        // layout.
        if (adEvent!=null){
            adEvent.addAdView(splashView,"splash");
        }else {
            splashContainer = (FrameLayout) View.inflate(AdCoordinator.getAdManager().getCurrentActivity(),R.layout.kuaishou_splash_container,null);
            FrameLayout splashLayout = AdCoordinator.getAdManager().getAdLayout("splash");
            splashLayout.addView(splashContainer,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
            fragmentContainer = (FrameLayout) splashContainer.findViewById(R.id.splash_fragment_container);
            if (null != fragmentContainer) {
                fragmentContainer.addView(splashView);
            }
            fragmentContainer.setVisibility(View.VISIBLE);
            // Setting a click listener makes the container clickable, so it takes taps instead of
            // letting them reach views behind it.
            fragmentContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            splashContainer.setVisibility(View.VISIBLE);
        }
    }

    public void openSplash(String splashId,String appId,String appKey){
        Log.i(TAG, "KSSpalsh   openSplash - id = " + splashId + " appId = " + appId);
        // Returns without loading when either id is null.
        if (splashId == null || appId == null ) {
            Log.i(TAG, "KSSpalsh   appId or code is null");
            return;
        }
        Log.i(TAG,"KSSpalsh   Start load Splash");

        // Stored before the request, so every trackEvent from this load and its render carries
        // this slot.
        slotId = splashId;
        // SDK setup runs before the request; SdkInitializer makes repeat calls return at once.
        SdkInitializer.init(AdCoordinator.getAdManager().getApplication(), appId);
        long code = Long.parseLong(splashId);
        KsScene scene = new KsScene.Builder(code).build();

        KsAdSDK.getLoadManager().loadSplashScreenAd(scene, new KsLoadManager.SplashScreenAdListener() {
            @Override
            public void onError(int i, String s) {
                Log.i(TAG,"KSSpalsh   Splash load failed;errorCode=" + i + ",errorMsg=" + s);
                AdParam.trackEvent("kuaishou",AdParam.AdStatus.LOADFAIL,slotId);
            }

            @Override
            public void onRequestResult(int i) {
                Log.i(TAG,"KSSpalsh   Splash onRequestResult " + i);
            }

            @Override
            public void onSplashScreenAdLoad(KsSplashScreenAd ksSplashScreenAd) {
                AdParam.AdStatus status;
                if (null != ksSplashScreenAd) {
                    // A loaded ad is rendered at once with no AdParam or AdEvent, which selects
                    // the tracking and container branches in renderSplash.
                    KsSplashAgent.this.renderSplash(null,null,ksSplashScreenAd);
                    status = AdParam.AdStatus.LOADSUCC;
                } else {
                    Log.i(TAG,"KSSpalsh   Splash loaded,but is not ready");
                    status = AdParam.AdStatus.LOADFAIL;
                }
                // Each result tracks one load status: LOADSUCC after rendering, or LOADFAIL for a
                // null ad.
                AdParam.trackEvent("kuaishou",status,slotId);
            }
        });
    }

    /**
     * Removes the inflated container from its parent and clears it. It then passes the splash view
     * to ViewUtils.removeFromParent, the only removal step on the AdEvent path, where no container
     * exists.
     */
    public void removeSplashView(){
        if (splashContainer!=null){
            ViewGroup parent = (ViewGroup) splashContainer.getParent();
            if (parent!=null){
                parent.removeView(splashContainer);
            }
            splashContainer = null;
        }
        ViewUtils.removeFromParent(splashView);
    }


}
