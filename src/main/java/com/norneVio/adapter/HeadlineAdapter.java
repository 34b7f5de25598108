package com.norneVio.adapter;

import android.app.Activity;

import com.ad.headline.HeadlineAdLoader;
import com.ad.headline.HeadlineBannerManager;
import com.ad.headline.HeadlineDrawAd;
import com.ad.headline.HeadlineInitializer;
import com.ad.headline.HeadlineNativeAd;
import com.ad.headline.HeadlineNativeSplash;
import com.ad.headline.HeadlinePlaqueVideo;
import com.ad.headline.HeadlineRewardVideo;
import com.ad.headline.HeadlineSplashAd;
import com.ad.headline.HeadlineSplashAgent;
import com.brilavan.ad.common.AdEvent;
import com.brilavan.ad.common.AdParam;
import com.brilavan.ad.common.AdSourceRequest;
import com.brilavan.ad.common.BaseAdapter;
import com.brilavan.core.common.utils.Logger;
import com.brilavan.core.kinetic.adconfig.AdConfig;
import com.brilavan.core.kinetic.manager.CoreManager;

/**
 * The Headline (Pangle) network ("headline"): its SDK starts with the app id the ad config gives
 * the "headline" source, then each item goes to the agent of its type. Express native items (msg,
 * yuans) and draw items load native data the ad core's views show; natBanner loads when shown.
 * releaseAd sends the loss notice of an ad that will not be shown. An ad-source request opens the
 * source's splash (or native splash) placement as the cold-start splash.
 */
public class HeadlineAdapter extends BaseAdapter {
    public static final String TAG = "HeadlineAdapter";
    private final HeadlineAdLoader expressAd = new HeadlineAdLoader();
    private final HeadlineDrawAd drawAd = new HeadlineDrawAd();
    private final HeadlineBannerManager bannerAd = new HeadlineBannerManager();
    private final HeadlineNativeAd nativeAd = new HeadlineNativeAd();
    private final HeadlinePlaqueVideo plaqueVideo = new HeadlinePlaqueVideo();
    private final HeadlineRewardVideo rewardVideo = new HeadlineRewardVideo();

    @Override
    public String getName() {
        return "headline";
    }

    @Override
    public boolean init(Activity activity) {
        return true;
    }

    @Override
    public void loadAD(AdParam adParam) {
        Logger.d(TAG, "loadAD type=" + adParam.getType() + " id=" + adParam.getId());
        // The SDK init runs only once an ad config exists, and it runs on every load. A missing
        // "headline" source passes "" as the app id.
        AdConfig config = CoreManager.instance().getAdConfig();
        AdConfig.AdSource source = config == null ? null : config.getAdSource(getName());
        if (config != null) {
            HeadlineInitializer.getInstance().init(source == null ? "" : source.getAppId());
        }
        switch (adParam.getType()) {
            case "msg":
            case "yuans":
                expressAd.loadAd(adParam);
                break;
            case "draw":
                drawAd.loadDrawAd(adParam);
                break;
            case "banner":
                bannerAd.loadBanner(adParam);
                break;
            // natBanner reports success without loading anything. Its real load happens at open,
            // through nativeAd.loadBanner.
            case "natBanner":
                adParam.onNativeSuccess();
                break;
            case "natPlaque":
                nativeAd.loadPlaque(adParam);
                break;
            case "natSplash":
                nativeAd.loadSplash(adParam);
                break;
            case "splash":
                HeadlineSplashAgent.getInstance().loadSplash(adParam);
                break;
            // plaque and plaqueVideo share the full-screen video agent in load, open, and release.
            case "plaque":
            case "plaqueVideo":
                plaqueVideo.loadVideoAd(adParam);
                break;
            case "video":
                rewardVideo.loadVideo(adParam);
                break;
            // Unknown types fail the load immediately with an empty code.
            default:
                adParam.onLoadFail("", "type not supported: " + adParam.getType());
                break;
        }
    }

    @Override
    public void openAD(AdParam adParam, AdEvent adEvent) {
        switch (adParam.getType()) {
            case "banner":
                bannerAd.showBidBanner(adParam, adEvent);
                break;
            case "natBanner":
                nativeAd.loadBanner(adParam, adEvent);
                break;
            case "natPlaque":
                nativeAd.showPlaque(adParam, adEvent);
                break;
            case "natSplash":
                nativeAd.showSplash(adParam, adEvent);
                break;
            case "splash":
                HeadlineSplashAgent.getInstance().winAndShow(adParam, adEvent);
                break;
            case "plaque":
            case "plaqueVideo":
                plaqueVideo.showVideoAd(adParam, adEvent);
                break;
            case "video":
                rewardVideo.openVideo(adParam, adEvent);
                break;
            default:
                // msg, yuans, draw and unknown types have no open path. They report an open
                // failure with this message.
                adParam.onOpenFailSimple("", "shown through its native data: " + adParam.getType());
                break;
        }
    }

    @Override
    public void closeAD(AdParam adParam) {
        switch (adParam.getType()) {
            case "msg":
            case "yuans":
                expressAd.onClose(adParam);
                break;
            case "draw":
                drawAd.closeAd(adParam);
                break;
            case "banner":
                bannerAd.closeBanner(adParam);
                break;
            case "natBanner":
                nativeAd.closeBanner(adParam);
                break;
            case "natPlaque":
                nativeAd.completeAd(adParam);
                break;
            case "natSplash":
                nativeAd.closeAd(adParam);
                break;
            case "splash":
                HeadlineSplashAgent.getInstance().finishSplash(adParam);
                break;
            // Plaque, plaqueVideo, video and unknown types report the close directly, without
            // calling an agent.
            default:
                adParam.onCloseAd();
                break;
        }
    }

    /**
     * A native splash that is checked is reported loaded (skipSplash) without a new load.
     */
    @Override
    public void checkAD(AdParam adParam) {
        // Only natSplash is handled by checkAD. Every other type does nothing.
        if ("natSplash".equals(adParam.getType())) {
            nativeAd.skipSplash(adParam);
        }
    }

    @Override
    public void releaseAd(AdParam adParam) {
        switch (adParam.getType()) {
            case "msg":
            case "yuans":
                expressAd.reportLossAndRemove(adParam);
                break;
            case "banner":
                bannerAd.releaseBid(adParam);
                break;
            case "splash":
                HeadlineSplashAgent.getInstance().sendLoss(adParam);
                break;
            case "plaque":
            case "plaqueVideo":
                plaqueVideo.releaseAd(adParam);
                break;
            case "video":
                rewardVideo.sendLoss(adParam);
                break;
            // draw, natBanner, natPlaque and natSplash send no loss notice on release.
            default:
                break;
        }
    }

    @Override
    public void loadAdSource(AdSourceRequest request) {
        AdConfig config = CoreManager.instance().getAdConfig();
        AdConfig.AdSource source = config == null ? null : config.getAdSource(getName());
        // Placements are scanned in config order. The first "splash" or "natSplash" placement
        // wins.
        for (int i = 0; source != null && i < source.getPlacements().size(); i++) {
            AdConfig.Placement placement = source.getPlacements().get(i);
            if ("splash".equals(placement.getType())) {
                HeadlineSplashAd.getInstance().openSplash(placement.getCode(), source.getAppId(), source.getAppKey());
                return;
            } else if ("natSplash".equals(placement.getType())) {
                // The native splash gets the app id but not the app key, unlike the "splash" path
                // above.
                HeadlineNativeSplash.getInstance().loadSplash(placement.getCode(), source.getAppId(), "splash");
                return;
            }
        }
        // Without a splash placement this only logs, and no splash is opened.
        Logger.d(TAG, "no splash placement in the headline source");
    }
}
