package com.brilavan.ad.adapter;

import android.app.Activity;
import android.app.Application;

import com.brilavan.ad.common.AdEvent;
import com.brilavan.ad.common.AdParam;
import com.brilavan.ad.common.AdSourceRequest;
import com.brilavan.ad.common.BaseAdapter;
import com.brilavan.ad.common.NativeAdCache;
import com.brilavan.core.common.utils.Logger;
import com.brilavan.core.kinetic.adconfig.AdConfig;
import com.brilavan.core.kinetic.manager.ConfigType;
import com.brilavan.core.kinetic.manager.CoreManager;
import com.brilavan.core.kinetic.manager.ResultCode;

import app.ad.kuaishou.agent.KsDrawAgent;
import app.ad.kuaishou.agent.KsFullScreenAgent;
import app.ad.kuaishou.agent.KsSplashAgent;
import app.ad.kuaishou.agent.KuaiShouRewardAgent;
import app.ad.kuaishou.agent.SdkInitializer;

/**
 * The Kuaishou network ("kuaishou"): draw items load draw ads whose data the ad core's views show,
 * plaque items full-screen videos, video items reward videos and splash items splash ads. The SDK
 * starts with the app id of the "kuaishou" ad source, and an ad-source request opens that source's
 * splash placement as the cold-start splash.
 */
public class KuaiShouAdapter extends BaseAdapter {
    public static final String TAG = "KuaiShouAdapter";
    private final KsDrawAgent drawAgent = new KsDrawAgent();
    private final KsFullScreenAgent fullScreenAgent = new KsFullScreenAgent();
    private final KuaiShouRewardAgent rewardAgent = new KuaiShouRewardAgent();

    @Override
    public String getName() {
        return "kuaishou";
    }

    @Override
    public boolean init(Activity activity) {
        // Always true. The SDK starts in applicationOnCreate, not here.
        return true;
    }

    /**
     * The SDK starts once the ad config holding the network's app id is there.
     */
    @Override
    public void applicationOnCreate(final Application application) {
        // Every successful ad-config callback this listener receives calls SdkInitializer.init.
        CoreManager.instance().addCallBackListener(new CoreManager.CallBackListener() {
            @Override
            public void onCallBack(ConfigType configType, ResultCode cResult) {
                if (configType == ConfigType.CTYPE_AD && cResult == ResultCode.SUCCESS) {
                    AdConfig.AdSource source = getSource();
                    // Without a "kuaishou" source in the config the SDK is not started.
                    if (source != null) {
                        SdkInitializer.init(application, source.getAppId());
                    }
                }
            }
        });
    }

    @Override
    public void loadAD(AdParam adParam) {
        Logger.d(TAG, "loadAD type=" + adParam.getType() + " id=" + adParam.getId());
        // Types are matched exactly. An unlisted type fails the load at once.
        switch (adParam.getType()) {
            case "draw":
                drawAgent.loadAd(adParam);
                break;
            case "plaque":
                fullScreenAgent.loadFullScreenAd(adParam);
                break;
            case "video":
                rewardAgent.loadRewardVideo(adParam);
                break;
            case "splash":
                // Splash goes through the shared KsSplashAgent. The other types use this adapter's
                // own agents.
                KsSplashAgent.getInstance().loadAd(adParam);
                break;
            default:
                adParam.onLoadFail("", "kuaishou has no " + adParam.getType() + " ads");
                break;
        }
    }

    @Override
    public void openAD(AdParam adParam, AdEvent adEvent) {
        switch (adParam.getType()) {
            case "plaque":
                fullScreenAgent.showFullScreenAd(adParam, adEvent);
                break;
            case "video":
                rewardAgent.showRewardVideo(adParam, adEvent);
                break;
            case "splash":
                KsSplashAgent.getInstance().showAd(adParam, adEvent);
                break;
            default:
                // Any other type, draw included, is shown from NativeAdCache.
                NativeAdCache.getInstance().loadNativeAd(adParam, adEvent);
                break;
        }
    }

    @Override
    public void closeAD(AdParam adParam) {
        // Only draw and splash close here. Other types have nothing to drop.
        if ("draw".equals(adParam.getType())) {
            NativeAdCache.getInstance().removeById(adParam.getId());
        } else if ("splash".equals(adParam.getType())) {
            // removeSplashView takes no param, so it acts on whatever splash the agent holds.
            KsSplashAgent.getInstance().removeSplashView();
        }
    }

    @Override
    public void releaseAd(AdParam adParam) {
        // Plaque and splash report a bid fail, and video goes to releaseAd. Draw and other types
        // do nothing.
        switch (adParam.getType()) {
            case "plaque":
                fullScreenAgent.reportBidFail(adParam);
                break;
            case "video":
                rewardAgent.releaseAd(adParam);
                break;
            case "splash":
                KsSplashAgent.getInstance().reportBidFail(adParam);
                break;
            default:
                break;
        }
    }

    @Override
    public void loadAdSource(AdSourceRequest request) {
        AdConfig.AdSource source = getSource();
        AdConfig.Placement splash = source != null ? source.findPlacementByType("splash") : null;
        // Without a source or a splash placement, the request ends with only an error log.
        if (splash == null) {
            Logger.e(TAG, "no kuaishou splash placement");
            return;
        }
        // source is non-null here, since splash is null whenever source is.
        KsSplashAgent.getInstance().openSplash(splash.getCode(), source.getAppId(), null);
    }

    private AdConfig.AdSource getSource() {
        AdConfig config = CoreManager.instance().getAdConfig();
        return config != null ? config.getAdSource(getName()) : null;
    }
}
