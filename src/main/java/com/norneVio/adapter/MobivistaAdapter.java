package com.norneVio.adapter;

import android.app.Activity;

import com.brilavan.ad.common.AdEvent;
import com.brilavan.ad.common.AdParam;
import com.brilavan.ad.common.AdSourceRequest;
import com.brilavan.ad.common.BaseAdapter;
import com.brilavan.core.common.utils.Logger;
import com.brilavan.core.kinetic.adconfig.AdConfig;
import com.brilavan.core.kinetic.manager.ConfigType;
import com.brilavan.core.kinetic.manager.CoreManager;
import com.brilavan.core.kinetic.manager.ResultCode;
import com.norneVio.ADAgents.NativeAgent;
import com.norneVio.ADAgents.NewInterstitialAgent;
import com.norneVio.ADAgents.RewardVideoAgent;
import com.norneVio.ADAgents.SdkInitializer;
import com.norneVio.ADAgents.SplashAgent;

/**
 * The Mintegral network ("mobvista"): starts its SDK with the app id and key of its ad source once
 * the ad config is there, and hands each item to the agent of its type: plaque to the new
 * interstitial, video to the reward video, splash to the splash, any other type to the native
 * agent. A request for its ad source opens the cold-start splash of the source's splash placement.
 * An item that is done with goes to its agent's release, which sends the loss notice of a won bid
 * that was not shown.
 */
public class MobivistaAdapter extends BaseAdapter {
    public static final String TAG = "ad-mobvista";
    private final NativeAgent nativeAgent = new NativeAgent();
    private final NewInterstitialAgent interstitialAgent = new NewInterstitialAgent();
    private final RewardVideoAgent videoAgent = new RewardVideoAgent();
    private final SplashAgent splashAgent = new SplashAgent();

    @Override
    public String getName() {
        return "mobvista";
    }

    @Override
    public boolean init(Activity activity) {
        // The SDK starts only after a successful CTYPE_AD callback that finds this network's ad
        // source. init returns true before that happens, and each init call adds another listener.
        CoreManager.instance().addCallBackListener(new CoreManager.CallBackListener() {
            @Override
            public void onCallBack(ConfigType configType, ResultCode cResult) {
                // The source is read inside the callback, not at init, because the ad config may
                // not exist yet when init runs.
                AdConfig.AdSource source = getAdSource();
                if (configType == ConfigType.CTYPE_AD && cResult == ResultCode.SUCCESS && source != null) {
                    SdkInitializer.init(source.getAppId(), source.getAppKey());
                }
            }
        });
        return true;
    }

    private AdConfig.AdSource getAdSource() {
        AdConfig config = CoreManager.instance().getAdConfig();
        // Null when no ad config is loaded yet or it has no source named "mobvista"; both callers
        // treat null as "nothing to do".
        return config == null ? null : config.getAdSource(getName());
    }

    @Override
    public void loadAD(AdParam adParam) {
        Logger.d(TAG, "loadAD type=" + adParam.getType() + " id=" + adParam.getId());
        // The cases are the item type strings. A null type throws NullPointerException from the
        // switch.
        switch (adParam.getType()) {
            case "plaque":
                interstitialAgent.load(adParam);
                break;
            case "video":
                videoAgent.loadAd(adParam);
                break;
            case "splash":
                splashAgent.loadSplash(adParam);
                break;
            default:
                nativeAgent.load(adParam);
                break;
        }
    }

    @Override
    public void openAD(AdParam adParam, AdEvent adEvent) {
        switch (adParam.getType()) {
            case "plaque":
                interstitialAgent.show(adParam, adEvent);
                break;
            case "video":
                // The video show is not given the AdEvent, unlike the plaque and splash shows.
                videoAgent.showAd(adParam);
                break;
            case "splash":
                splashAgent.showSplash(adParam, adEvent);
                break;
            default:
                // Only plaque, video and splash can be opened by this adapter; native types fail
                // here with their type in the message.
                adParam.onOpenFailSimple("", "MobivistaAdapter cannot open type " + adParam.getType());
                break;
        }
    }

    /**
     * Full-screen ads close themselves; a native item is closed, which lets its media view go.
     */
    @Override
    public void closeAD(AdParam adParam) {
        switch (adParam.getType()) {
            case "plaque":
            case "video":
            case "splash":
                // Nothing to do here: these ads close through their own SDK screens.
                break;
            default:
                adParam.onCloseAd();
                break;
        }
    }

    @Override
    public void releaseAd(AdParam adParam) {
        // Release routing matches load routing, so each item goes back to the agent that loaded
        // it.
        switch (adParam.getType()) {
            case "plaque":
                interstitialAgent.release(adParam);
                break;
            case "video":
                videoAgent.releaseAd(adParam);
                break;
            case "splash":
                splashAgent.discardSplash(adParam);
                break;
            default:
                nativeAgent.release(adParam);
                break;
        }
    }

    /**
     * The cold-start splash: opens the splash placement of this network's ad source.
     */
    @Override
    public void loadAdSource(AdSourceRequest request) {
        AdConfig.AdSource source = getAdSource();
        if (source == null) {
            Logger.d(TAG, "loadAdSource: no ad source " + getName());
            return;
        }
        // Only the first placement of type "splash" is opened. If the source has no splash
        // placement, nothing happens and nothing is logged.
        for (AdConfig.Placement placement : source.getPlacements()) {
            if ("splash".equals(placement.getType())) {
                splashAgent.openSplash(placement.getCode(), source.getAppId(), source.getAppKey());
                return;
            }
        }
    }
}
