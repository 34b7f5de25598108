package com.norneVio.adapter;

import android.app.Activity;
import android.app.Application;

import com.ad.baidu.BaiduAgent;
import com.ad.baidu.BaiduExpressAgent;
import com.ad.baidu.BaiduInterstitialAgent;
import com.ad.baidu.BaiduNativeAgent;
import com.ad.baidu.BaiduSplashAd;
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

/**
 * The Baidu network ("baidu"). msg and yuans items load express (template) ads and the other
 * native items (natBanner, natSplash, ...) feed ads, whose data the ad core's views show; plaque
 * items load express interstitials. The SDK starts with the app id of the "baidu" ad source, and
 * an ad-source request opens that source's splash placement as the cold-start splash.
 */
public class BaiduAdapter extends BaseAdapter {
    public static final String TAG = "BaiduAdapter";
    private final BaiduExpressAgent expressAgent = new BaiduExpressAgent();
    private final BaiduNativeAgent nativeAgent = new BaiduNativeAgent();
    private final BaiduInterstitialAgent interstitialAgent = new BaiduInterstitialAgent();

    @Override
    public String getName() {
        return "baidu";
    }

    @Override
    public boolean init(Activity activity) {
        return true;
    }

    /**
     * The SDK starts once the ad config holding the network's app id is there.
     */
    @Override
    public void applicationOnCreate(final Application application) {
        // This is registered at application start. The SDK is initialized every time the ad config
        // reports success, with a null app id when there is no "baidu" source.
        CoreManager.instance().addCallBackListener(new CoreManager.CallBackListener() {
            @Override
            public void onCallBack(ConfigType configType, ResultCode cResult) {
                // Other config types and failed results are ignored.
                if (configType == ConfigType.CTYPE_AD && cResult == ResultCode.SUCCESS) {
                    AdConfig.AdSource source = getSource();
                    BaiduAgent.initialize(source != null ? source.getAppId() : null);
                }
            }
        });
    }

    /**
     * Only "msg" and "yuans" are express items. Neither contains "nat", so they never reach the
     * feed branch.
     */
    private boolean isExpress(AdParam adParam) {
        return "msg".equals(adParam.getType()) || "yuans".equals(adParam.getType());
    }

    @Override
    public void loadAD(AdParam adParam) {
        Logger.d(TAG, "loadAD type=" + adParam.getType() + " id=" + adParam.getId());
        if (isExpress(adParam)) {
            expressAgent.loadExpressAd(adParam);
        } else if (adParam.getType().contains("nat")) {
            nativeAgent.loadFeedAd(adParam);
        } else if ("plaque".equals(adParam.getType())) {
            interstitialAgent.loadAd(adParam);
        } else {
            // Unknown types fail at once with an empty code.
            adParam.onLoadFail("", "baidu has no " + adParam.getType() + " ads");
        }
    }

    @Override
    public void openAD(AdParam adParam, AdEvent adEvent) {
        // Every type other than plaque opens through NativeAdCache, including the express msg and
        // yuans items.
        if ("plaque".equals(adParam.getType())) {
            interstitialAgent.showAd(adParam, adEvent);
        } else {
            NativeAdCache.getInstance().loadNativeAd(adParam, adEvent);
        }
    }

    @Override
    public void closeAD(AdParam adParam) {
        // Only native items do anything on close. The cache entry is removed before the agent is
        // told.
        if (adParam.getType().contains("nat")) {
            NativeAdCache.getInstance().removeById(adParam.getId());
            nativeAgent.onClose(adParam);
        }
    }

    @Override
    public void releaseAd(AdParam adParam) {
        // This dispatches the same way as loadAD, so an item is released by the agent that loaded
        // it.
        if (isExpress(adParam)) {
            expressAgent.releaseAd(adParam);
        } else if (adParam.getType().contains("nat")) {
            nativeAgent.releaseAd(adParam);
        } else if ("plaque".equals(adParam.getType())) {
            interstitialAgent.cancelAd(adParam);
        }
    }

    @Override
    public void loadAdSource(AdSourceRequest request) {
        // The request itself is not read. Only the source's splash-type placement is used.
        AdConfig.AdSource source = getSource();
        AdConfig.Placement splash = source != null ? source.findPlacementByType("splash") : null;
        // Without a splash placement this only logs, and nothing starts a splash.
        if (splash == null) {
            Logger.e(TAG, "no baidu splash placement");
            return;
        }
        BaiduSplashAd.getInstance().loadSplashAd(splash.getCode(), source.getAppId(), "splash");
    }

    /**
     * This returns null while no ad config has arrived or when it has no "baidu" source.
     */
    private AdConfig.AdSource getSource() {
        AdConfig config = CoreManager.instance().getAdConfig();
        return config != null ? config.getAdSource(getName()) : null;
    }
}
