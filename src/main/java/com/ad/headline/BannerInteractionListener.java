/*
 * Forwards the SDK's interaction events for a bound native ad to the AdParam held by the binder's
 * listener. Either kind of click becomes onClick, and the ad being shown becomes an open success
 * followed by a self-show.
 */
package com.ad.headline;

import android.view.View;

import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.norneVio.adapter.HeadlineAdapter;
import com.brilavan.core.common.utils.Logger;

class BannerInteractionListener implements TTNativeAd.AdInteractionListener {

    final BannerDataBinder binder;

    BannerInteractionListener(BannerDataBinder binder){
        this.binder = binder;
    }


    @Override
    public void onAdClicked(View view, TTNativeAd ttNativeAd) {

        Logger.debug(HeadlineAdapter.TAG,"HeadlineNative  Native banner clicked 1");
        binder.listener.adParam.onClick();
    }

    @Override
    public void onAdCreativeClick(View view, TTNativeAd ttNativeAd) {

        Logger.debug(HeadlineAdapter.TAG,"HeadlineNative  Native banner clicked 1");
        binder.listener.adParam.onClick();
    }

    @Override
    public void onAdShow(TTNativeAd ttNativeAd) {

        Logger.debug(HeadlineAdapter.TAG,"HeadlineNative  Native banner open");
        // For plaques this is the only open success reported, since showPlaque reports none
        // itself.
        binder.listener.adParam.onOpenSuccess();
        binder.listener.adParam.onSelfShow();
    }
}
