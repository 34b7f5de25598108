/*
 * Loads and shows a Baidu splash ad. loadSplashAd initializes the SDK with the app id, makes sure
 * a root view is attached, puts a placeholder splash view into its container and hands that
 * container to SplashAd.loadAndShow. The listener maps SDK callbacks to tracking events keyed by
 * the code id, and calls removeSplashView on dismissal, failure and landing-page close. rootView
 * and splashContainer are shared between these steps, so one object keeps at most one splash
 * layout attached.
 */
package com.ad.baidu;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.baidu.mobads.sdk.api.BDAdConfig;
import com.baidu.mobads.sdk.api.RequestParameters;
import com.baidu.mobads.sdk.api.SplashAd;
import com.baidu.mobads.sdk.api.SplashInteractionListener;
import com.norneVio.adapter.BaiduAdapter;
import com.brilavan.ad.common.AdCoordinator;
import com.brilavan.ad.common.AdParam;
import com.brilavan.core.common.view.ViewUtils;
import com.brilavan.core.common.utils.MainThreadPoster;
import com.brilavan.core.kinetic.adconfig.VigameConfig;

/**
 * Shows a splash ad inside a layout attached to the "splash" ad layer. The root view is inflated
 * for a splash and dropped on close, failure or landing-page close.
 */
public class BaiduSplashAd {
    /**
     * Set by every constructor call, so it points at the last object created; getInstance creates
     * one only while it is null.
     */
    public static BaiduSplashAd instance;
    private RelativeLayout splashContainer;
    private RelativeLayout rootView;

    public BaiduSplashAd(){
        instance = this;
    }

    public static BaiduSplashAd getInstance() {
        if (instance==null){
            new BaiduSplashAd();
        }
        return instance;
    }

    public void loadSplashAd(final String codeId, String appid, String adPosition){
        // The SDK is initialized on every load with the app id passed here, separately from
        // BaiduAgent's one-time initialization.
        BDAdConfig config = new BDAdConfig.Builder().setAppsid(appid).build(AdCoordinator.getAdManager().getApplication());
        config.init();
        if (rootView==null){
            // Inflated and attached when no splash is up. A load while one is up reuses its root view.
            rootView = (RelativeLayout) View.inflate(AdCoordinator.getAdManager().getCurrentActivity(), R.layout.activity_splash_baidu1,null);
            AdCoordinator.getAdManager().getAdLayout("splash").addView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Looked up on every load because the root view may have just been inflated.
        splashContainer = (RelativeLayout) rootView.findViewById(R.id.splash_container);
        // A placeholder splash view from VigameConfig fills the container while the ad loads; when
        // the root view is reused, it is added beside the earlier children.
        View splashView = VigameConfig.getInstance().createSplashView(AdCoordinator.getAdManager().getCurrentActivity(),false);
        splashContainer.addView(splashView);
        splashContainer.setVisibility(View.VISIBLE);
        rootView.setVisibility(View.VISIBLE);
        // The requested size is fixed at 720 by 1280 whatever the screen size.
        RequestParameters.Builder requestBuilder = new RequestParameters.Builder()
                .setHeight(1280).setWidth(720)
        // 设置额外参数1：开屏超时时间(单位ms)
        .addExtra("timeout", "4200")
        // 设置额外参数2：开屏是否先获取广告再展现
        .addExtra("fetchAd", "false")
        // 设置额外参数3：开屏是否应该展示APP下载信息
        .addExtra("displayDownloadInfo", "true")
        // 设置额外参数4：阻断自定义dialog弹出
        .addExtra("use_dialog_frame", "false");


        SplashAd splashAd = new SplashAd(AdCoordinator.getAdManager().getCurrentActivity(), codeId, requestBuilder.build(), new SplashInteractionListener() {
            @Override
            public void onAdDismissed() {
                Log.i(BaiduAdapter.TAG, "onAdDismissed");
                AdParam.trackEvent("baidu", AdParam.AdStatus.CLOSE, codeId);
                removeSplashView();
            }

            @Override
            public void onAdFailed(String reason) {
                Log.i(BaiduAdapter.TAG, "baidu\u52a0\u8f7d\u5931\u8d25:" + reason);
                AdParam.trackEvent("baidu", AdParam.AdStatus.LOADFAIL, codeId);
                removeSplashView();
            }

            @Override
            public void onAdPresent() {
                Log.i(BaiduAdapter.TAG, "onAdPresent");
                AdParam.trackEvent("baidu", AdParam.AdStatus.SHOW, codeId);
                splashContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClick() {
                Log.i(BaiduAdapter.TAG, "onAdClick");
                AdParam.trackEvent("baidu", AdParam.AdStatus.CLICKED, codeId);
            }

            @Override
            public void onLpClosed() {
                // 落地页关闭回调
                Log.i(BaiduAdapter.TAG, "lp\u9875\u9762\u5173\u95ed");
                // A closed landing page is tracked as SHOW followed by CLOSE before the view is
                // removed.
                AdParam.trackEvent("baidu", AdParam.AdStatus.SHOW, codeId);
                AdParam.trackEvent("baidu", AdParam.AdStatus.CLOSE, codeId);
                removeSplashView();
            }
            @Override
            public void onADLoaded() {
                Log.i(BaiduAdapter.TAG, "onADLoaded");
                AdParam.trackEvent("baidu", AdParam.AdStatus.LOADSUCC, codeId);
            }

            @Override
            public void onAdCacheFailed() {
            }

            @Override
            public void onAdCacheSuccess() {
            }


        });
        // The ad loads and shows directly into the container that holds the placeholder.
        splashAd.loadAndShow(this.splashContainer);
    }

    /**
     * The removal is posted to the main thread because it touches views. The root view is dropped,
     * so the next load inflates and attaches a new one.
     */
    public void removeSplashView(){
        MainThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                // A second queued removal finds null here and does nothing.
                if (BaiduSplashAd.this.rootView!=null){
                    ViewUtils.removeFromParent(BaiduSplashAd.this.rootView);
                    BaiduSplashAd.this.rootView=null;
                }
            }
        });
    }

}
