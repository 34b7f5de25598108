/*
 * On close, removes the ad from the loader's pending map under the ad parameter's id and then
 * destroys the express ad; nothing happens when the listener holds no ad.
 */
package com.ad.headline;

import com.norneVio.adapter.HeadlineAdapter;
import com.brilavan.ad.common.AdParam;
import com.brilavan.core.common.utils.Logger;

class DestroyCallback implements AdParam.CloseListener {
    final ExpressInteractionListener interactionListener;

    DestroyCallback(ExpressInteractionListener interactionListener) {
        this.interactionListener = interactionListener;
    }

    @Override
    public void onClose() {
        if (interactionListener.ad != null) {
            // After this removal, later lookups by this id find no ad.
            interactionListener.loadListener.loader.pendingAds.remove(interactionListener.loadListener.adParam.getId());
            interactionListener.ad.destroy();
            Logger.d(HeadlineAdapter.TAG, "nativeUnifiedADData  destroy");
        }
    }
}
