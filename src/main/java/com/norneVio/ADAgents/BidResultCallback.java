/*
 * Resolves a bidding native express ad once the auction outcome arrives: a win hands the rendered
 * ad data to the request, and a loss sends the agent's loss notice and drops the stored view.
 */
package com.norneVio.ADAgents;

import com.qq.e.ads.nativ.NativeExpressADView;
import com.brilavan.ad.common.AdParam;
import com.brilavan.core.common.utils.Logger;

class BidResultCallback implements AdParam.LoadCallback {
    final NativeExpressListener listener;
    final NativeExpressADView view;

    BidResultCallback(NativeExpressListener listener, NativeExpressADView view) {
        this.listener = listener;
        this.view = view;
    }

    @Override
    public void onSuccess() {
        Logger.i("ad-gdt", "yuan bid onWin");
        this.listener.adParam.onNativeLoaded(this.listener.natParam);
    }

    @Override
    public void onFail() {
        Logger.i("ad-gdt", "yuan bid onFail");
        this.listener.agent.releaseAd(this.listener.adParam);
    }
}
