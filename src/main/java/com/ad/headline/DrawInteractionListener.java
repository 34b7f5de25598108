package com.ad.headline;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.norneVio.adapter.HeadlineAdapter;
import com.brilavan.ad.nat.NativeAdHolder;
import com.brilavan.ad.nat.NativeData;

import java.util.HashMap;
import java.util.List;

/**
 * Bridges the express ad's click, show and render events to the owning AdParam. A render failure
 * fails the load.
 */
class DrawInteractionListener implements TTNativeExpressAd.ExpressAdInteractionListener {
    final DrawLoadListener outer;
    final NativeData drawParam;
    final TTNativeExpressAd ad;

    DrawInteractionListener(DrawLoadListener outer, NativeData drawParam, TTNativeExpressAd ad) {
        this.outer = outer;
        this.drawParam = drawParam;
        this.ad = ad;
    }

    @Override
    public void onAdClicked(View view, int i) {
        outer.adParam.onClick();
    }

    @Override
    public void onAdShow(View view, int i) {
        outer.adParam.onSelfShow();
    }

    @Override
    public void onRenderFail(View view, String s, int i) {
        outer.adParam.onLoadFail2(String.valueOf(i), s);
    }

    @Override
    public void onRenderSuccess(View view, float width, float height) {
        Log.d(HeadlineAdapter.TAG, "Draw渲染成功!width = " + width + "--height =" + height);
        // Rendered size in the SDK's units is stored as strings in the shared store info before
        // the wrapper is delivered. Readers see them only after onNativeLoaded.
        HashMap<String, String> mStoreInfo = drawParam.getAdParam().getParams();
        mStoreInfo.put("width", String.valueOf(width));
        mStoreInfo.put("height", String.valueOf(height));
        drawParam.setAdView(view);
        // The SDK view handles its own clicks, so registration is a no-op.
        drawParam.setViewBinder(new NativeData.ViewBinder() {
            @Override
            public void bindView(NativeAdHolder holder, List<View> vgList, FrameLayout.LayoutParams layoutParams) {
            }
        });

        // request_id is read again after rendering, in case the SDK fills it only at this point.
        if (ad != null && ad.getMediaExtraInfo() != null && !TextUtils.isEmpty((String) ad.getMediaExtraInfo().get("request_id"))) {
            outer.adParam.putExtra("request_id", (String) ad.getMediaExtraInfo().get("request_id"));
        }
        outer.adParam.onNativeLoaded(drawParam);
    }
}
