/*
 * Receives render and click events for one rendered express ad and finishes its delivery. A
 * successful render copies the rendered size into the AdParam params, makes the rendered view the
 * media view with a binder that does nothing, and attaches DislikeHandler. Non-bidding ads are
 * then delivered, while bidding ads register BidWinHandler and submit the ECPM level, leaving
 * delivery to the auction result. A render failure is reported as an open failure.
 */
package com.ad.baidu;

import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.mobads.sdk.api.ExpressResponse;
import com.brilavan.ad.nat.NativeAdHolder;
import com.brilavan.ad.nat.NativeData;

import java.util.HashMap;
import java.util.List;

class ExpressInteractionHandler implements ExpressResponse.ExpressInteractionListener {
    final NativeData nativeParam;
    final ExpressResponse response;
    final BaiduExpressListener listener;

    ExpressInteractionHandler(BaiduExpressListener listener, NativeData nativeParam, ExpressResponse response) {
        this.listener=listener;
        this.nativeParam=nativeParam;
        this.response=response;
    }

    @Override
    public void onAdClick() {
        listener.adParam.onClick();
        Log.i(listener.agent.tag,"onAdClick");
    }

    @Override
    public void onAdExposed() {
        Log.i(listener.agent.tag,"onADExposed");
    }

    @Override
    public void onAdRenderFail(View view, String reason, int errorCode) {
        Log.i(listener.agent.tag, "onAdRenderFail: "+reason+errorCode);
        listener.adParam.onOpenFailSimple(errorCode+"",reason);
    }

    @Override
    public void onAdRenderSuccess(View view, float width, float height) {
        Log.i(listener.agent.tag, "onAdRenderSuccess: "+width+", "+height);
        // Example: a render of 360.0 by 240.0 stores width "360.0" and height "240.0" as strings.
        HashMap<String, String> params = nativeParam.getAdParam().getParams();
        params.put("width",String.valueOf(width));
        params.put("height",String.valueOf(height));

        nativeParam.setMediaView(view);
        // Nothing to bind: the view arrives already rendered, and clicks come back through
        // onAdClick.
        nativeParam.setViewBinder(new NativeData.ViewBinder() {
            @Override
            public void bindView(NativeAdHolder holder, List<View> clickableViews, FrameLayout.LayoutParams mediaViewParames) {

            }
        });
        response.setAdDislikeListener(new DislikeHandler(this));
        if (listener.adParam.isBidding()){
            listener.adParam.setCallback(new BidWinHandler(this));
            // Delivery now waits for BidWinHandler, which on a win reports the price, drops the
            // cache entry and calls onNativeLoaded.
            listener.adParam.onBiddingEcpm(Integer.valueOf(response.getECPMLevel()));
            return;
        }
        listener.adParam.onNativeLoaded(nativeParam);
    }

    @Override
    public void onAdUnionClick() {
        Log.i(listener.agent.tag,"onAdUnionClick");
    }
}
