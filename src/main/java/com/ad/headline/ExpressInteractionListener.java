/*
 * Receives render and interaction events for one loaded express ad and passes them to the ad
 * parameter. A click or a show is passed on directly, and a render failure becomes a load failure.
 * On render success it records the view size and attaches the view, a view binder and a close
 * listener. It then either delivers the native data at once or, when bidding, installs a bid
 * callback and reports the price, so delivery waits for the bid result.
 */
package com.ad.headline;

import android.text.TextUtils;
import android.view.View;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.norneVio.adapter.HeadlineAdapter;
import com.brilavan.core.common.utils.Logger;

import java.util.HashMap;

class ExpressInteractionListener implements TTNativeExpressAd.ExpressAdInteractionListener {
    final ExpressLoadListener loadListener;
    final com.brilavan.ad.nat.NativeData nativeParam;
    final TTNativeExpressAd ad;

    ExpressInteractionListener(ExpressLoadListener loadListener, com.brilavan.ad.nat.NativeData nativeParam, TTNativeExpressAd ad) {
        this.loadListener = loadListener;
        this.nativeParam = nativeParam;
        this.ad = ad;
    }

    @Override
    public void onAdClicked(View view, int type) {
        loadListener.adParam.onClick();
        Logger.d(HeadlineAdapter.TAG, "HeadlineMessageM     Express Plaque clicked");
    }

    @Override
    public void onAdShow(View view, int type) {
        loadListener.adParam.onSelfShow();
        Logger.d(HeadlineAdapter.TAG, "HeadlineMessageM     Express Plaque open success");

    }

    @Override
    public void onRenderFail(View view, String s, int i) {
        loadListener.adParam.onLoadFail(String.valueOf(i), s);
        Logger.e(HeadlineAdapter.TAG, "HeadlineMessageM     Express Plaque render fail");
    }

    @Override
    public void onRenderSuccess(View view, float width, float height) {
        Logger.d(HeadlineAdapter.TAG, "HeadlineMessageM     Express Plaque render success  width = " + width + "--height = " + height);
        // The measured size is written into the ad parameter's params map as strings; for example,
        // a 360.0 by 240.0 render stores "360.0" and "240.0".
        HashMap<String, String> params = nativeParam.getAdParam().getParams();
        params.put("width", String.valueOf(width));
        params.put("height", String.valueOf(height));
        nativeParam.setAdView(view);
        nativeParam.setViewBinder(new NativeRenderCallback(this));

        loadListener.adParam.setCloseListener(new DestroyCallback(this));
        // The request id is copied only when the ad carries a non-empty one; the load listener
        // made the same check when the ad arrived.
        if (ad != null && ad.getMediaExtraInfo() != null && !TextUtils.isEmpty((String) ad.getMediaExtraInfo().get("request_id"))) {
            loadListener.adParam.putExtra("request_id", (String) ad.getMediaExtraInfo().get("request_id"));
        }
        if (loadListener.adParam.isBidding()) {
            // A bidding load with no ad fails at this point, because no price could be reported
            // for it.
            if (ad == null) {
                loadListener.adParam.onLoadFail("", "expressAd==null");
                return;
            }
            loadListener.adParam.setCallback(new BidCallback(this));
            // The price value in the media extra info is cast to Integer; an ad without one
            // leaves pendingAds and fails the load.
            AdBannerBase.reportBiddingPrice(loadListener.adParam, ad.getMediaExtraInfo(), loadListener.loader.pendingAds);
        } else {
            loadListener.adParam.onNativeLoaded(nativeParam);
        }
    }


}
