/*
 * Binds a loaded native ad to the holder's views, so the SDK reports clicks and shows to a
 * BannerInteractionListener, which reaches the request's AdParam through the stored listener.
 */
package com.ad.headline;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.brilavan.ad.nat.NativeAdHolder;
import com.brilavan.ad.nat.NativeData;

import java.util.List;

class BannerDataBinder implements NativeData.ViewBinder{

    final NativeBannerListener listener;

    final TTNativeAd ad;

    BannerDataBinder(NativeBannerListener listener, TTNativeAd ad){
        this.listener = listener;
        this.ad = ad;
    }

    @Override
    public void bindView(NativeAdHolder holder, List<View> clickViews, FrameLayout.LayoutParams layoutParams) {
        // The same list is passed as both click views and creative views, so either kind of tap is
        // reported.
        ad.registerViewForInteraction(holder.getRootView(), clickViews, clickViews, new BannerInteractionListener(this));
    }
}
