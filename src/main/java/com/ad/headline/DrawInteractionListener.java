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
    final DrawLoadListener loadListener;
    final NativeData drawParam;
    final TTNativeExpressAd ad;

    DrawInteractionListener(DrawLoadListener loadListener, NativeData drawParam, TTNativeExpressAd ad) {
        this.loadListener = loadListener;
        this.drawParam = drawParam;
        this.ad = ad;
    }

    @Override
    public void onAdClicked(View view, int i) {
        loadListener.adParam.onClick();
    }

    @Override
    public void onAdShow(View view, int i) {
        loadListener.adParam.onSelfShow();
    }

    @Override
    public void onRenderFail(View view, String s, int i) {
        loadListener.adParam.onLoadFail(String.valueOf(i), s);
    }

    @Override
    public void onRenderSuccess(View view, float width, float height) {
        Log.d(HeadlineAdapter.TAG, "Draw渲染成功!width = " + width + "--height =" + height);
        // Rendered size in the SDK's units is stored as strings in the shared params before
        // the wrapper is delivered. Readers see them only after onNativeLoaded.
        HashMap<String, String> params = drawParam.getAdParam().getParams();
        params.put("width", String.valueOf(width));
        params.put("height", String.valueOf(height));
        drawParam.setAdView(view);
        // The SDK view handles its own clicks, so registration is a no-op.
        drawParam.setViewBinder(new NativeData.ViewBinder() {
            @Override
            public void bindView(NativeAdHolder holder, List<View> vgList, FrameLayout.LayoutParams layoutParams) {
            }
        });

        // request_id is read again after rendering, in case the SDK fills it only at this point.
        if (ad != null && ad.getMediaExtraInfo() != null && !TextUtils.isEmpty((String) ad.getMediaExtraInfo().get("request_id"))) {
            loadListener.adParam.putExtra("request_id", (String) ad.getMediaExtraInfo().get("request_id"));
        }
        loadListener.adParam.onNativeLoaded(drawParam);
    }
}
