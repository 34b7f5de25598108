/*
 * Shows a splash ad over the current activity. openSplash reuses or inflates the splash layout,
 * adds an optional placeholder view, initialises the SDK with the app id and requests the ad. On
 * render success, the ad view replaces the container contents and its show, click and close
 * callbacks record tracking events. A load failure, a render failure or a close all end in
 * closeSplash, which removes the layout on the main thread and resets the flags. All state lives
 * in instance fields, so a second openSplash before closing overwrites adId and the layout
 * references.
 */
package com.ad.headline;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.norneVio.adapter.HeadlineAdapter;
import com.brilavan.ad.common.AdCoordinator;
import com.brilavan.ad.common.AdParam;
import com.brilavan.core.common.display.DensityUtils;
import com.brilavan.core.common.utils.DeviceUtils;
import com.brilavan.core.common.utils.Logger;
import com.brilavan.core.common.utils.MainThreadPoster;
import com.brilavan.core.kinetic.adconfig.VigameConfig;

public class HeadlineSplashAd {

    /**
     * When non-null, closeSplash reports open and close to it, and the load-result tracking events
     * are skipped.
     */
    private AdParam adDelegate = null;
    private RelativeLayout splashLayout = null;
    private FrameLayout splashContainer;
    /**
     * Cleared in closeSplash once the layout has been removed.
     */
    public boolean splashActive;
    /**
     * Code id of the current request; every tracking event uses it as its key.
     */
    private String adId = "";

    /**
     * The constructor stores itself into the static field, so creating an object here is enough to
     * fill instance.
     */
    public static HeadlineSplashAd getInstance(){
        if(instance==null){
            new HeadlineSplashAd();
        }
        return instance;
    }

    private static HeadlineSplashAd instance = null;
    /**
     * Each construction replaces the shared instance, so getInstance returns the most recently
     * built object.
     */
    public HeadlineSplashAd(){
        instance = this;
    }

    /**
     * Set when the ad is shown and read by closeSplash to decide whether onOpenSuccess is
     * reported.
     */
    private boolean splashShown = false;

    private void requestSplashAd(final String codeId, final Activity activity) {

        float expressViewWidth = DensityUtils.px2dp(AdCoordinator.getAdManager().getApplication(), DeviceUtils.getScreenSize(AdCoordinator.getAdManager().getApplication()).getWidth());
        int adWidth = DeviceUtils.getScreenSize(AdCoordinator.getAdManager().getApplication()).getWidth();
        int adHeight = DeviceUtils.getScreenSize(AdCoordinator.getAdManager().getApplication()).getHeight();
        // Express size is in dp and image size in pixels, and each height is padded by 100 in its
        // own unit. For example, a 2340 px height at density 3 gives 780 dp, which is requested as
        // 880 dp and 2440 px.
        float expressViewHeight = DensityUtils.px2dp(AdCoordinator.getAdManager().getApplication(), adHeight);

        //创建开屏广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight+100)
                .setImageAcceptedSize(adWidth, adHeight+100)
                .setAdLoadType(TTAdLoadType.LOAD)
                .setSupportDeepLink(true)
                .build();
        Logger.d(HeadlineAdapter.TAG, "HeadlineSplash 开始请求开屏广告");

        // The trailing 5000 is the load timeout in milliseconds passed to loadSplashAd.
        TTAdSdk.getAdManager().createAdNative(activity).loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {
            @Override
            public void onSplashLoadSuccess() {
                Logger.d(HeadlineAdapter.TAG, "HeadlineCoolSplash onSplashLoadSuccess");
            }
            @Override
            public void onSplashLoadFail(CSJAdError csjAdError) {
                Logger.d(HeadlineAdapter.TAG, "HeadlineCoolSplash 开屏广告请求失败"+csjAdError.getCode()+"-csjAdError.getMsg():"+csjAdError.getMsg());
                // Load results are tracked here only when no delegate is attached.
                if(adDelegate == null){
                    AdParam.trackEvent("headline", AdParam.AdStatus.LOADFAIL,adId);
                }
                closeSplash();
            }

            @Override
            public void onSplashRenderSuccess(CSJSplashAd csjSplashAd) {
                Logger.d(HeadlineAdapter.TAG, "HeadlineSplash 开屏广告请求成功"+csjSplashAd.getInteractionType());
                if(adDelegate == null){
                    AdParam.trackEvent("headline", AdParam.AdStatus.LOADSUCC,adId);
                }
                //获取SplashView
                if (csjSplashAd == null || splashLayout == null) {
                    // If closeSplash has already run, splashLayout is null, so the rendered ad is
                    // dropped without adding its view.
                    Logger.d(HeadlineAdapter.TAG, "HeadlineSplash addSplashAD:" + ((csjSplashAd == null)) + (splashLayout == null));
                    return;
                }
                final View splashView = csjSplashAd.getSplashView();
                //把SplashView 添加到ViewGroup中

                splashContainer.removeAllViews();
                splashContainer.addView(splashView);
                csjSplashAd.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
                    @Override
                    public void onSplashAdShow(CSJSplashAd csjSplashAd) {
                        Logger.d(HeadlineAdapter.TAG, "HeadlineSplash onAdShow");
                        splashShown = true;
                        AdParam.trackEvent("headline", AdParam.AdStatus.SHOW,adId);
                    }

                    @Override
                    public void onSplashAdClick(CSJSplashAd csjSplashAd) {
                        Logger.d(HeadlineAdapter.TAG, "HeadlineSplash onAdClicked");
                        AdParam.trackEvent("headline", AdParam.AdStatus.CLICKED,adId);
                    }

                    @Override
                    public void onSplashAdClose(CSJSplashAd csjSplashAd, int i) {
                        Logger.d(HeadlineAdapter.TAG, "HeadlineSplash onAdTimeOver");
                        // Closing takes the same cleanup path as a failure, so the layout is
                        // removed and the flags are reset.
                        closeSplash();
                    }

                });


            }

            @Override
            public void onSplashRenderFail(CSJSplashAd csjSplashAd, CSJAdError csjAdError) {
                Logger.d(HeadlineAdapter.TAG, "HeadlineSplash message=" + csjAdError.getMsg() + ",code=" + csjAdError.getCode());
                if(adDelegate == null){
                    AdParam.trackEvent("headline", AdParam.AdStatus.LOADFAIL,adId);
                }
                closeSplash();
            }

        }, 5000);
    }

    public void openSplash(String id, String appId, String appKey) {
        Logger.d(HeadlineAdapter.TAG, "HeadlineSplash openSplash - id = " + id + " appId = " + appId + "  appKey = " + appKey);


        adId = id;
        // Reset on each open, so a show from an earlier splash cannot trigger onOpenSuccess.
        splashShown = false;

        // Reuses a layout already in the activity; otherwise one is inflated and attached at full
        // size to the coordinator's "splash" ad layout.
        splashLayout = AdCoordinator.getAdManager().getCurrentActivity().findViewById(R.id.headline_splash_layout);

        if (null == splashLayout) {
            splashLayout = (RelativeLayout) RelativeLayout.inflate(AdCoordinator.getAdManager().getCurrentActivity(),
                    R.layout.activity_splash_headline, null);
            AdCoordinator.getAdManager().getAdLayout("splash").addView(splashLayout,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        splashContainer = splashLayout.findViewById(R.id.splash_container);


        // Optional view shown while the ad loads; it is removed when the ad view is added on
        // render success.
        View coldView = VigameConfig.getInstance().createSplashView(AdCoordinator.getAdManager().getCurrentActivity(), false);
        if (coldView != null) {
            splashContainer.addView(coldView);
        }

        splashContainer.setVisibility(View.VISIBLE);
        // An empty click listener makes the container clickable, so it consumes taps instead of
        // passing them to views beneath it.
        splashContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        splashLayout.setVisibility(View.VISIBLE);
        // The SDK is initialised with appId before the request; appKey is only logged.
        HeadlineInitializer.getInstance().init(appId);
        Logger.d(HeadlineAdapter.TAG, "HeadlineSplash HeadLineSplashActivity00000000000");
        requestSplashAd(id, AdCoordinator.getAdManager().getCurrentActivity());
    }

    public void closeSplash() {
        // View removal is posted to the main thread, so closeSplash can be called from any SDK
        // callback thread.
        MainThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                if (splashLayout != null) {
                    ViewGroup viewGroup = (ViewGroup) splashLayout.getParent();
                    if (viewGroup != null) {
                        viewGroup.removeView(splashLayout);
                    }
                    // Nulling the field makes a later render callback return early and lets a
                    // repeated close skip the removal.
                    splashLayout = null;
                }

                splashActive = false;

                if (adDelegate != null) {
                    // onOpenSuccess is sent before onCloseAd, and only if the ad was actually
                    // shown.
                    if (splashShown) {
                        adDelegate.onOpenSuccess();
                    }
                    adDelegate.onCloseAd();
                }
                splashShown = false;
            }
        });
    }
}
