/*
 * Reports how the bid for one express ad turned out. A win passes the prepared native data to the
 * ad parameter. A loss reports a loss price to the pending ad, if there is one, and then removes
 * the entry from the loader's pending map under the ad parameter's id.
 */
package com.ad.headline;

import com.norneVio.adapter.HeadlineAdapter;
import com.brilavan.ad.common.AdParam;
import com.brilavan.core.common.utils.Logger;

import lib.price.json.utils.PriceUtils;

class BidCallback implements AdParam.LoadCallback {
    final ExpressInteractionListener interactionListener;

    BidCallback(ExpressInteractionListener interactionListener) {
        this.interactionListener = interactionListener;
    }

    @Override
    public void onSuccess() {
        Logger.i(HeadlineAdapter.TAG, "Headlinemodel bid onWin");
        // In bidding mode the render step holds back the native data, so a win is the point where
        // it reaches the ad parameter.
        interactionListener.loadListener.adParam.onNativeLoaded(interactionListener.nativeParam);
    }

    @Override
    public void onFail() {
        Logger.i(HeadlineAdapter.TAG, "Headlinemodel bid onFail");
        HeadlineAdLoader headlineAdLoader = interactionListener.loadListener.loader;
        int hashcode = interactionListener.loadListener.adParam.getId();
        // The loss price is derived from the ad's own "price" media extra, read as an Integer.
        if (headlineAdLoader.pendingAds.get(hashcode) != null) {
            headlineAdLoader.pendingAds.get(hashcode).
                    loss((double) PriceUtils.toLossPrice((Integer) headlineAdLoader.pendingAds.get(hashcode).
                            getMediaExtraInfo().get("price")), "102", null);
        }
        headlineAdLoader.pendingAds.remove(hashcode);
    }
}
