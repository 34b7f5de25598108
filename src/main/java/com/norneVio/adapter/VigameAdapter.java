package com.norneVio.adapter;

import android.app.Activity;

import com.brilavan.ad.common.AdEvent;
import com.brilavan.ad.common.AdParam;
import com.brilavan.ad.common.BaseAdapter;
import com.brilavan.core.common.utils.Logger;
import com.norneVio.ADAgents.AdAgent;

/**
 * The union network ("dnwx"): each item goes to AdAgent by its type. Banners load when shown, so
 * their load is reported done at once; native items (msg, yuans, natSplash, ...) load native data
 * that the ad core's views show.
 */
public class VigameAdapter extends BaseAdapter {
    public static final String TAG = "VigameNewAgent";
    private final AdAgent agent = new AdAgent();

    @Override
    public String getName() {
        return "dnwx";
    }

    @Override
    public boolean init(Activity activity) {
        // The agent starts at once; it does not wait for the ad config.
        agent.onInit();
        return true;
    }

    @Override
    public void loadAD(AdParam adParam) {
        Logger.d(TAG, "loadAD type=" + adParam.getType() + " id=" + adParam.getId());
        switch (adParam.getType()) {
            case "icon":
            // icon and minivideo share the icon path in load, open and close.
            case "minivideo":
                agent.loadIcon(adParam);
                break;
            case "plaque":
                agent.loadInterstitial(adParam);
                break;
            case "plaqueVideo":
                agent.loadInterstitialVideo(adParam);
                break;
            case "video":
                agent.loadRewardVideo(adParam);
                break;
            case "banner":
                // No request is made here; the banner's ad is fetched by showBanner, so its load
                // is reported done at once.
                agent.reportLoaded(adParam);
                break;
            default:
                agent.loadNative(adParam);
                break;
        }
    }

    @Override
    public void openAD(AdParam adParam, AdEvent adEvent) {
        switch (adParam.getType()) {
            case "icon":
            case "minivideo":
                agent.showIcon(adParam, adEvent);
                break;
            case "plaque":
                agent.showInterstitial(adParam, adEvent);
                break;
            case "plaqueVideo":
                agent.showInterstitialVideo(adParam, adEvent);
                break;
            case "video":
                agent.showRewardVideo(adParam, adEvent);
                break;
            case "banner":
                agent.showBanner(adParam, adEvent);
                break;
            default:
                // Any type with no show path here, native ones included, goes to showUnsupported
                // with its event.
                agent.showUnsupported(adParam, adEvent);
                break;
        }
    }

    @Override
    public void closeAD(AdParam adParam) {
        switch (adParam.getType()) {
            case "icon":
            case "minivideo":
                agent.closeIcon(adParam);
                break;
            case "banner":
                agent.closeBanner(adParam);
                break;
            default:
                // Every type other than icon, minivideo and banner ends here, including plaque,
                // plaqueVideo and video.
                agent.closeMessage(adParam);
                break;
        }
    }
}
