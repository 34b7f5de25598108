package com.ad.headline;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brilavan.ad.nat.NativeData;
import com.brilavan.ad.nat.NativeAdHolder;

import lib.price.json.utils.PriceUtils;

import java.util.List;

/**
 * Runs when the rendered view is bound for display; binding is treated as the point where a
 * bidding ad has won.
 */
class NativeRenderCallback implements NativeData.ViewBinder {
    final ExpressInteractionListener interactionListener;

    NativeRenderCallback(ExpressInteractionListener interactionListener) {
        this.interactionListener = interactionListener;
    }

    @Override
    public void bindView(NativeAdHolder nativeAdHolder, List<View> list, FrameLayout.LayoutParams customLayoutParams) {
        View view = nativeAdHolder.getRootView();
        // This assumes the ad is still in pendingAds; if it was already removed by a close or a
        // loss, get returns null and the win call throws.
        if (interactionListener.loadListener.adParam.isBidding()) {
            interactionListener.loadListener.loader.pendingAds.get(interactionListener.loadListener.adParam.getId())
                    .win((double) PriceUtils.toWinEcpm((Integer) interactionListener.loadListener.loader.pendingAds.get(interactionListener.loadListener.adParam.getId()).getMediaExtraInfo().get("price")));
        }
        // The dislike callback is attached only when a view exists.
        if (view != null) {
            interactionListener.loadListener.loader.bindDislikeCallback(interactionListener.ad, (ViewGroup) view, interactionListener.loadListener.adParam);
        }
    }
}
