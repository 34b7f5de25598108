/*
 * Handles the load result of one express ad request. The first returned response is cached in the
 * agent, the request is marked as having data, and the response is wrapped in a model-rendered
 * NativeData and rendered. ExpressInteractionHandler then takes over the render and click events
 * and decides when the ad is delivered. Both no-fill and load failure reach adParam.onLoadFail
 * with the numeric reason turned into a string.
 */
package com.ad.baidu;

import android.util.Log;

import com.baidu.mobads.sdk.api.BaiduNativeManager;
import com.baidu.mobads.sdk.api.ExpressResponse;
import com.brilavan.ad.common.AdCoordinator;
import com.brilavan.ad.common.AdParam;
import com.brilavan.ad.nat.NativeData;

import java.util.List;

class BaiduExpressListener implements BaiduNativeManager.ExpressAdListener {
    final BaiduExpressAgent agent;
    final AdParam adParam;

    BaiduExpressListener(BaiduExpressAgent agent,AdParam adParam) {
        this.agent=agent;
        this.adParam=adParam;
    }

    @Override
    public void onNativeLoad(List<ExpressResponse> ads) {
        Log.i(agent.tag,"onNativeLoad:"+(ads!=null?Integer.valueOf(ads.size()):null));
        if (ads != null && ads.size() > 0) {
            // Only the first response is used; a null or empty list leads to no AdParam callback
            // here.
            final ExpressResponse response = ads.get(0);
            // Cached before rendering so releaseAd and BidWinHandler can find it by the same id.
            agent.expressResponses.put(adParam.getId(),response);
            adParam.onLoadData();
            NativeData nativeParam=new NativeData(AdCoordinator.getAdManager().getApplication(),adParam);
            nativeParam.setRenderType("model");
            ExpressInteractionHandler listener = new ExpressInteractionHandler(this,nativeParam,response);
            // Attached before render(), so the handler is in place for whatever render result
            // follows.
            response.setInteractionListener(listener);
            response.render();
        }
    }

    @Override
    public void onNoAd(int reason, String message) {
        Log.i(agent.tag,"onNoAd reason:"+message);
        adParam.onLoadFail(reason+"",message);

    }

    @Override
    public void onLpClosed() {
        Log.i(agent.tag,"onLpClosed.");
    }

    @Override
    public void onNativeFail(int reason, String message) {
        Log.w(agent.tag,"onLoadFail reason:" + message+"errorCode:"+reason);
        adParam.onLoadFail(reason+"",message);
    }

    @Override
    public void onVideoDownloadSuccess() {
    }

    @Override
    public void onVideoDownloadFailed() {
    }
}
