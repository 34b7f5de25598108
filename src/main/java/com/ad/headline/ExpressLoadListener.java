/*
 * Handles the result of one express ad request. An error, or a result with no usable ad, becomes a
 * load failure. Otherwise the first ad is stored in the loader's pending map under the ad
 * parameter's id, and its request id is copied onto the ad parameter. An interaction listener is
 * then attached and rendering starts, and the flow continues in that listener.
 */
package com.ad.headline;

import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.norneVio.adapter.HeadlineAdapter;
import com.brilavan.ad.common.AdCoordinator;
import com.brilavan.ad.common.AdParam;
import com.brilavan.core.common.utils.Logger;

import java.util.List;

class ExpressLoadListener implements TTAdNative.NativeExpressAdListener {
    final HeadlineAdLoader loader;
    final AdParam adParam;

    ExpressLoadListener(HeadlineAdLoader loader, AdParam adParam) {
        this.loader = loader;
        this.adParam = adParam;
    }

    @Override
    public void onError(int code, String message) {
        Logger.e(HeadlineAdapter.TAG, "HeadlineMessageM     Plaque load failed.errorCode=" + code + ",Msg=" + message);
        adParam.onLoadFail(String.valueOf(code), message);
    }

    @Override
    public void onNativeExpressAdLoad(List<TTNativeExpressAd> dataList) {
        // Only the first ad is used, which matches the single-ad request the loader builds; a null
        // first entry counts as no data.
        if (dataList != null && dataList.size() > 0 && dataList.get(0) != null) {
            TTNativeExpressAd expressAd = dataList.get(0);
            adParam.onLoadData();
            // The ad enters the pending map before rendering, because bid losses, wins and closes
            // look it up by this id.
            loader.pendingAds.put(adParam.getId(), expressAd);
            final com.brilavan.ad.nat.NativeData nativeParam = new com.brilavan.ad.nat.NativeData(AdCoordinator.getAdManager().getApplication(), adParam);
            nativeParam.setRenderType("model");
            if (expressAd != null && expressAd.getMediaExtraInfo() != null && !TextUtils.isEmpty((String) expressAd.getMediaExtraInfo().get("request_id"))) {
                adParam.putExtra("request_id", (String) expressAd.getMediaExtraInfo().get("request_id"));
            }
            Logger.d(HeadlineAdapter.TAG, "HeadlineMessageM     Express Plaque load success");
            // The listener is attached before render() is called, because render success and
            // render failure are reported through it.
            expressAd.setExpressInteractionListener(new ExpressInteractionListener(this, nativeParam, expressAd));
            expressAd.render();
        } else {
            adParam.onLoadFail("", "Data list is null");
        }
    }
}
