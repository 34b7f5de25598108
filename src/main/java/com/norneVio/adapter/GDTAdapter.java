package com.norneVio.adapter;

import android.app.Activity;

import com.brilavan.ad.common.AdEvent;
import com.brilavan.ad.common.AdParam;
import com.brilavan.ad.common.AdSourceRequest;
import com.brilavan.ad.common.BaseAdapter;
import com.brilavan.core.common.utils.Logger;
import com.brilavan.core.kinetic.adconfig.AdConfig;
import com.brilavan.core.kinetic.manager.CoreManager;
import com.norneVio.ADAgents.GdtBannerAgent;
import com.norneVio.ADAgents.GdtFullScreenAgent;
import com.norneVio.ADAgents.GdtInterstitialAgent;
import com.norneVio.ADAgents.GdtNativeExpressAgent;
import com.norneVio.ADAgents.GdtRewardVideoAgent;
import com.norneVio.ADAgents.GdtSdkInitializer;
import com.norneVio.ADAgents.GdtSplashAgent;
import com.norneVio.ADAgents.GdtSplashRenderer;


/**
 * The GDT network ("gdt"): each item goes to the GDT agent of its type, and an item let go of
 * (failed, closed or discarded) to that agent's loss notice. "msg" and "yuans" items load native
 * express ads that the ad core's views show. The SDK starts with the app id of the network's entry
 * in the AD config's adSources; a request to load that source opens its cold-start splash
 * placement ("splash" the SDK's own, "natSplash" the native-rendered one).
 */
public class GDTAdapter extends BaseAdapter {
    /**
     * The same tag is used by the GDT dialog and image view, so their logs group together.
     */
    public static final String TAG = "ad-gdt";
    private final GdtBannerAgent bannerAgent = new GdtBannerAgent();
    private final GdtInterstitialAgent interstitialAgent = new GdtInterstitialAgent();
    private final GdtFullScreenAgent fullScreenAgent = new GdtFullScreenAgent();
    private final GdtRewardVideoAgent videoAgent = new GdtRewardVideoAgent();
    private final GdtNativeExpressAgent nativeAgent = new GdtNativeExpressAgent();

    @Override
    public String getName() {
        return "gdt";
    }

    @Override
    public boolean init(Activity activity) {
        return true;
    }

    /**
     * The network's source in the AD config; null when there is none.
     */
    private AdConfig.AdSource source() {
        // This returns null before the ad config arrives or when the config has no "gdt" entry.
        AdConfig config = CoreManager.instance().getAdConfig();
        return config == null ? null : config.getAdSource(getName());
    }

    @Override
    public void loadAD(AdParam adParam) {
        Logger.d(TAG, "loadAD type=" + adParam.getType() + " id=" + adParam.getId());
        AdConfig.AdSource source = source();
        // The SDK start is attempted on every load, before any agent request, with a null app id
        // when there is no source.
        GdtSdkInitializer.initSdk(source == null ? null : source.getAppId());
        switch (adParam.getType()) {
            case "banner":
                bannerAgent.requestBanner(adParam);
                break;
            case "plaque":
                interstitialAgent.requestAd(adParam);
                break;
            case "plaqueVideo":
                fullScreenAgent.loadInterstitial(adParam);
                break;
            case "video":
                videoAgent.loadOrQueue(adParam);
                break;
            case "splash":
                GdtSplashAgent.getInstance().fetch(adParam);
                break;
            case "msg":
            case "yuans":
                nativeAgent.loadNativeAd(adParam);
                break;
            default:
                // Types with no GDT agent fail the load immediately.
                adParam.onLoadFail("", "gdt has no " + adParam.getType());
                break;
        }
    }

    @Override
    public void openAD(AdParam adParam, AdEvent adEvent) {
        // The msg and yuans items have no open case. They fall to the default and report an open
        // failure, since the ad core's views show them.
        switch (adParam.getType()) {
            case "banner":
                bannerAgent.showBanner(adParam, adEvent);
                break;
            case "plaque":
                interstitialAgent.showAd(adParam, adEvent);
                break;
            case "plaqueVideo":
                fullScreenAgent.show(adParam, adEvent);
                break;
            case "video":
                videoAgent.openVideo(adParam, adEvent);
                break;
            case "splash":
                GdtSplashAgent.getInstance().open(adParam, adEvent);
                break;
            default:
                adParam.onOpenFailSimple("", "gdt has no " + adParam.getType());
                break;
        }
    }

    @Override
    public void closeAD(AdParam adParam) {
        // Video, msg and yuans items do nothing on close here.
        switch (adParam.getType()) {
            case "banner":
                bannerAgent.destroyBanner(adParam);
                break;
            case "plaque":
                interstitialAgent.closeAd(adParam);
                break;
            case "plaqueVideo":
                fullScreenAgent.onHide(adParam);
                break;
            case "splash":
                GdtSplashAgent.getInstance().closeSplash(adParam);
                break;
            default:
                break;
        }
    }

    @Override
    public void releaseAd(AdParam adParam) {
        switch (adParam.getType()) {
            case "banner":
                bannerAgent.releaseBanner(adParam);
                break;
            case "plaque":
                interstitialAgent.releaseAd(adParam);
                break;
            case "plaqueVideo":
                fullScreenAgent.release(adParam);
                break;
            case "video":
                // For video, releasing means only reporting the loss. Nothing else is freed here.
                videoAgent.reportAdLoss(adParam);
                break;
            case "splash":
                GdtSplashAgent.getInstance().release(adParam);
                break;
            case "msg":
            case "yuans":
                nativeAgent.releaseAd(adParam);
                break;
            default:
                break;
        }
    }

    @Override
    public void loadAdSource(AdSourceRequest request) {
        AdConfig.AdSource source = source();
        // Placements are scanned in config order. The first "splash" or "natSplash" placement wins
        // and the rest are skipped.
        for (int i = 0; source != null && i < source.getPlacements().size(); i++) {
            AdConfig.Placement placement = source.getPlacements().get(i);
            if ("splash".equals(placement.getType())) {
                // A "splash" placement uses the SDK's own splash, while a "natSplash" placement
                // uses the native-rendered one.
                GdtSplashAgent.getInstance().showFirstSplash(placement.getCode(), source.getAppId(), source.getAppKey());
                return;
            } else if ("natSplash".equals(placement.getType())) {
                GdtSplashRenderer.getInstance().openSplash(placement.getCode(), source.getAppId(), source.getAppKey());
                return;
            }
        }
        // Without either placement this only logs, and no splash is opened.
        Logger.d(TAG, "no splash placement in the gdt source");
    }
}
