/*
 * Handles splash ads in two ways. showFirstSplash inflates a splash layout into the coordinator's
 * splash layer and lets the SDK fetch straight into it; its events go to currentAd when that is
 * set and are otherwise tracked against appCode. fetch only loads a SplashAD, keeps it in
 * splashAds by AdParam id, and reports readiness or a bidding eCPM. open later takes that stored
 * ad, and showAwakenSplash displays it in a fresh layout with a six-second timeout. Both ways end
 * in dismiss or removeSplashView, which detach the layout, cancel the timeout and clear isShowing.
 */
package com.norneVio.ADAgents;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ad.gdt.R;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.brilavan.ad.common.AdEvent;
import com.brilavan.ad.common.AdCoordinator;
import com.brilavan.ad.common.AdParam;
import com.brilavan.core.common.view.ViewUtils;
import com.brilavan.core.common.utils.Logger;
import com.brilavan.core.kinetic.adconfig.VigameConfig;

public class GdtSplashAgent extends GdtBiddingReporter {
    /**
     * Holds the most recently constructed agent, because the constructor overwrites it;
     * getInstance creates one only when none exists yet.
     */
    private static GdtSplashAgent instance;
    private RelativeLayout splashLayout;
    private ViewGroup adContainer;
    private TextView skipView;
    /**
     * The param of the splash shown by showAwakenSplash. While it is null, first-splash events
     * fall back to trackEvent with appCode.
     */
    private AdParam currentAd = null;
    /**
     * Set from code in showFirstSplash and used as the tracking key whenever currentAd is null.
     */
    private String appCode = "";
    /**
     * True from the start of either show path until removeSplashView runs; timeoutTask dismisses
     * only while it is true.
     */
    public boolean isShowing = false;
    /**
     * Set when a first splash presents; dismiss tracks CLOSE only when this flag and isShowing are
     * both true.
     */
    private boolean presented = false;
    /**
     * Ads loaded by fetch and not yet opened, keyed by AdParam id; open removes the entry once the
     * ad is shown.
     */
    private final SparseArray<SplashAD> splashAds = new SparseArray<>();
    public GdtSplashAgent() {
        instance = this;
    }

    public static GdtSplashAgent getInstance() {
        if (instance == null) {
            new GdtSplashAgent();
        }
        return instance;
    }

    /**
     * Used only by showFirstSplash: the SDK fetches the ad and shows it directly in viewGroup. The
     * SplashAD object itself is not kept anywhere.
     */
    private void fetchAndShow(Activity activity, ViewGroup viewGroup, final String posId) {
        new SplashAD(activity, posId, new SplashADListener() {

            public void onADClicked() {
                Logger.d("ad-gdt", "GDTSplash   SplashADClicked");
                if (currentAd != null){
                    currentAd.onClick();
                }else {
                    AdParam.trackEvent("gdt", AdParam.AdStatus.CLICKED, appCode);
                }
            }

            public void onADDismissed() {
                Logger.d("ad-gdt", "GDTSplash   onADDismissed");
                dismiss();
            }

            public void onADExposure() {
                Logger.d("ad-gdt", "GDTSplash   SplashADExposure");
            }

            // Without a currentAd, both LOADDATA and LOADSUCC are tracked at once, because this
            // path has no separate success step.
            public void onADLoaded(long l) {
                Logger.d("ad-gdt", "GDTSplash   onADLoaded  l = " + l);
                if (currentAd != null){
                    currentAd.onLoadData();
                }else {
                    AdParam.trackEvent("gdt", AdParam.AdStatus.LOADDATA, appCode);
                    AdParam.trackEvent("gdt", AdParam.AdStatus.LOADSUCC, appCode);
                }
            }

            public void onADPresent() {
                Logger.d("ad-gdt", "GDTSplash   SplashADPresent");
                if (currentAd != null){
                    currentAd.onOpenSuccess();
                }else {
                    AdParam.trackEvent("gdt", AdParam.AdStatus.SHOW, appCode);
                }
                presented = true;
            }

            // The skip text shows the remaining seconds, rounded. For example, 400 ms gives
            // round(0.4) = 0, so the text holds "0", and 400 % 1000 = 400 < 500, so the splash is
            // dismissed. At 1400 ms it shows 1 and keeps running.
            public void onADTick(long millisUntilFinished) {
                Logger.d("ad-gdt", "GDTSplash   SplashADTick " + millisUntilFinished + "ms");
                skipView.setText(String.format("%d 点击跳过", Integer.valueOf(Math.round(millisUntilFinished / 1000.0F))));
                if (skipView.getText().toString().contains(String.valueOf(0)) && millisUntilFinished % 1000 < 500) {
                    Logger.log("ad-gdt", "GDTSplash   End of countdown!");
                    dismiss();
                }
            }

            public void onNoAD(AdError adError) {
                Logger.d("ad-gdt", "GDTSplash   LoadSplashADFail, eCode=" + adError.getErrorCode() + ", errorMsg=" + adError.getErrorMsg());
                // The view is torn down before the failure is reported, so the failure callback
                // runs with the splash already removed.
                dismiss();
                if (currentAd != null){
                    currentAd.onLoadFail(String.valueOf(adError.getErrorCode()),adError.getErrorMsg());
                }else {
                    AdParam.trackEvent("gdt", AdParam.AdStatus.LOADFAIL, appCode);
                }
            }
        }, 0).fetchAndShowIn(viewGroup);
    }

    /**
     * Requires adEvent to carry an activity, which open checks. A new layout is inflated and added
     * through adEvent under "splash". Then isShowing is set before any earlier splash is cleared.
     */
    void showAwakenSplash(AdEvent adEvent, final SplashAD splashAD,final AdParam adParam) {
        isShowing = true;
        Logger.d("ad-gdt", "GDTSplash   Open awaken splash");
        // A splash still on screen is removed, its timeout cancelled and its AdParam told it closed
        // before the new one takes over.
        if (splashLayout != null) {
            handler.removeCallbacks(timeoutTask);
            ViewGroup adLayout = (ViewGroup) splashLayout.getParent();
            if (adLayout!=null) {
                adLayout.removeView(splashLayout);
            }
            if (currentAd != null){
                currentAd.onCloseAd();
            }
        }
        currentAd = adParam;
        splashLayout = (RelativeLayout) adEvent.getActivity().getLayoutInflater().inflate(R.layout.gdt_activity_splash, null);
        adEvent.addAdView(splashLayout, "splash");
        adContainer = splashLayout.findViewById(R.id.splash_container);
        skipView = splashLayout.findViewById(R.id.skip_view);
        skipView.setVisibility(View.INVISIBLE);
        adContainer.setVisibility(View.VISIBLE);
        // showAd waits for the container's first layout pass, so it gets a laid-out container. The
        // listener removes itself so it runs once, and the 6000 ms timeout starts only at that
        // point.
        adContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                Logger.d("ad-gdt", "AdContainer height = " + adContainer.getHeight());
                splashAD.showAd(adContainer);
                handler.postDelayed(timeoutTask, 6000);
                adContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    public void release(AdParam adParam){
        reportLoss(splashAds, adParam);
    }
    /**
     * Needs both an activity on the event and an ad fetched for this id. The ad is shown before
     * the win is reported and is then removed, so a second open for the same id fails with "Splash
     * is null".
     */
    public void open(AdParam adParam, AdEvent adEvent) {
        if (adEvent != null && adEvent.getActivity()!=null) {
            SplashAD splashAD = splashAds.get(adParam.getId());
            if (splashAD != null) {
                showAwakenSplash(adEvent, splashAD,adParam);
                reportWin(splashAds, adParam);
                splashAds.remove(adParam.getId());
            }else {
                adParam.onOpenFailSimple("", "Splash is null");
            }
        } else {
            Logger.d("ad-gdt", "GDTAgent Splash open failed,adContainer is null");
            adParam.onOpenFailSimple("", "adContainer is null");
        }
    }

    /**
     * The SDK is initialized with appId before appId is checked. If appId or code is empty,
     * currentAd (if any) is failed and closed, and the splash is dismissed. Otherwise it uses the
     * coordinator's current activity and its "splash" layout, and puts VigameConfig's default
     * splash view, when there is one, into the container before fetchAndShow.
     */
    @SuppressLint("AllowAllHostnameVerifier")
    public void showFirstSplash(final String code,final String appId, String appKey) {
        Logger.d("ad-gdt", "GDTSplash   Open first splash");
        GdtSdkInitializer.initSdk(appId);
        isShowing = true;
        if (appId == null || appId.length() == 0 || code == null || code.length() == 0) {
            if (currentAd != null){
                currentAd.onOpenFailSimple("", "appId or code is null");
                currentAd.onCloseAd();
            }
            this.dismiss();
            return;
        }
        appCode = code;
        splashLayout = (RelativeLayout) AdCoordinator.getAdManager().getCurrentActivity().getLayoutInflater().inflate(R.layout.gdt_activity_splash, null);
        AdCoordinator.getAdManager().getAdLayout("splash").addView(splashLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        adContainer = splashLayout.findViewById(R.id.splash_container);
        View defaultSplashView = VigameConfig.getInstance().createSplashView(AdCoordinator.getAdManager().getCurrentActivity(), false);
        if (defaultSplashView != null) {
            adContainer.addView(defaultSplashView);
        }
        skipView = splashLayout.findViewById(R.id.skip_view);
        skipView.setVisibility(View.INVISIBLE);
        fetchAndShow(AdCoordinator.getAdManager().getCurrentActivity(), adContainer, code);
    }

    /**
     * A no-argument Handler binds to the Looper of the thread that constructs the agent;
     * timeoutTask is posted to it from showAwakenSplash.
     */
    private final Handler handler = new Handler();
    private final Runnable timeoutTask = new Runnable() {
        public void run() {
            if (isShowing) {
                dismiss();
            }
        }
    };

    /**
     * The common end point for SDK dismissal, the countdown reaching zero, load failure and
     * timeout. It reports the close to currentAd, and then to tracking only when a first splash
     * had presented.
     */
    void dismiss() {
        if (currentAd != null){
            currentAd.onCloseAd();
        }
        if (presented && isShowing){
            AdParam.trackEvent("gdt", AdParam.AdStatus.CLOSE, appCode);
        }
        removeSplashView();
    }

    /**
     * Reports close to the given param and removes the view held by getInstance(); unlike dismiss,
     * it does no CLOSE tracking.
     */
    public void closeSplash(AdParam adParam){
        adParam.onCloseAd();
        getInstance().removeSplashView();
    }

    /**
     * Detaches the layout, drops the reference, cancels any pending timeout and clears isShowing.
     */
    public void removeSplashView() {
        ViewUtils.removeFromParent(splashLayout);
        splashLayout = null;
        handler.removeCallbacks(timeoutTask);
        isShowing = false;
    }

    /**
     * Only loads, with the application context, so no activity is needed until open. onADLoaded
     * reports onLoadData, then either immediate success or, for bidding, a win/loss callback plus
     * the eCPM. An eCPM of -1 fails the load.
     */
    public void fetch(final AdParam adParam) {

        final SplashAD splashAD=new SplashAD(AdCoordinator.getAdManager().getApplication(), adParam.getCode(), new SplashADListener() {
            public void onADLoaded(long l) {
                Logger.d("ad-gdt", "GDTAgent Splash  onADLoaded  l = " + l);
                SplashAD splashAD=splashAds.get(adParam.getId());
                if (splashAD != null){
                    String apkInfoUrl = splashAD.getApkInfoUrl();
                    Logger.log("ad-gdt", "GDT url" + apkInfoUrl);
                    GdtUtils.reportAdData(adParam,apkInfoUrl);
                }
                if (splashAD != null && splashAD.getExtraInfo() != null &&
                        !TextUtils.isEmpty((String) splashAD.getExtraInfo().get("request_id"))) {
                    adParam.putExtra("request_id", (String) splashAD.getExtraInfo().get("request_id"));
                }
                adParam.onLoadData();
                if (adParam.isBidding()){
                    if(splashAD==null){
                        adParam.onLoadFail("","splashAD==null");
                    }else {
                        adParam.setCallback(new AdParam.LoadCallback() {
                            @Override
                            public void onSuccess() {
                                Logger.log("ad-gdt", "splash bid onWin");
                                adParam.onNativeSuccess();
                            }

                            @Override
                            public void onFail() {
                                Logger.log("ad-gdt", "splash bid onFail");
                                reportLoss(splashAds, adParam);
                            }
                        });
                        if (splashAD.getECPM() != -1){
                            adParam.onBiddingEcpm(splashAD.getECPM());
                        }
                        else{
                            adParam.onLoadFail("","请检查一下bid源是否配错");
                        }
                    }
                }else {
                    adParam.onNativeSuccess();
                }
            }

            public void onADPresent() {
                Logger.d("ad-gdt", "GDTAgent SplashADPresent");
                // Marks that a fetched splash reached the screen, so that onADDismissed reports
                // onOpenSuccess once.
                shownFlag = true;
            }

            @Override
            public void onADClicked() {
                Logger.d("ad-gdt", "GDTAgent SplashADClicked");
                adParam.onClick();
            }

            @Override
            public void onADTick(long l) {
                Logger.d("ad-gdt", "GDTAgent SplashADTick " + l + "ms");
            }

            @Override
            public void onADExposure() {
                Logger.d("ad-gdt", "GDTAgent SplashADExposure");
                adParam.onSelfShow();
            }

            @Override
            public void onADDismissed() {
                Logger.d("ad-gdt", "GDTAgent Splash onADDismissed");
                // Relies on currentAd having been set by showAwakenSplash before the ad was
                // presented.
                if (shownFlag){
                    currentAd.onOpenSuccess();
                    shownFlag = false;
                }
                GdtSplashAgent.getInstance().dismiss();
            }

            @Override
            public void onNoAD(AdError adError) {
                Logger.d("ad-gdt", "GDTAgent LoadSplashADFail, eCode=" + adError.getErrorCode() + ", errorMsg=" + adError.getErrorMsg());
                // These four error codes are treated as a show failure: the current splash is
                // dismissed and onOpenFailSimple is reported. Any other code is reported as a load
                // failure.
                if (adError.getErrorCode() == 5012 || adError.getErrorCode() == 4004
                        || adError.getErrorCode() == 4005 || adError.getErrorCode() == 4015) {
                    GdtSplashAgent.getInstance().dismiss();
                    adParam.onOpenFailSimple(String.valueOf(adError.getErrorCode()), adError.getErrorMsg());
                } else {
                    adParam.onLoadFail(String.valueOf(adError.getErrorCode()), adError.getErrorMsg());
                }
            }
        });
        splashAD.fetchAdOnly();
        // Stored after fetchAdOnly; onADLoaded looks the ad up by id, and a bidding load fails if
        // the entry is missing.
        splashAds.put(adParam.getId(),splashAD);
    }
    /**
     * Shared by every ad this agent fetches; it is set in onADPresent and cleared in onADDismissed
     * right after onOpenSuccess.
     */
    private boolean shownFlag = false;
}
