/*
 * Acts on the ad framework's answer to a splash bid. On success it stores the response and its
 * token on the agent under the ad's id and preloads the handler with that token. On failure it
 * sends the SDK a loss notice.
 */
package com.norneVio.ADAgents;

import static com.norneVio.adapter.MobivistaAdapter.TAG;

import android.text.TextUtils;

import com.mbridge.msdk.mbbid.out.BidLossCode;
import com.mbridge.msdk.mbbid.out.BidResponsed;
import com.brilavan.ad.common.AdCoordinator;
import com.brilavan.ad.common.AdParam;
import com.brilavan.core.common.utils.Logger;

class BidTokenCallback implements AdParam.LoadCallback {
    final SplashBidListener listener;
    final BidResponsed responsed;

    BidTokenCallback(SplashBidListener listener, BidResponsed responsed) {
        this.listener = listener;
        this.responsed = responsed;
    }

    @Override
    public void onSuccess() {
        // These entries are stored before the token check, so showSplash can still send a win
        // notice and discardSplash a loss notice when the token is empty.
        listener.agent.bidResponses.put(listener.adParam.getId(),responsed);
        listener.agent.bidTokens.put(listener.adParam.getId(),responsed.getBidToken());
        Logger.d(TAG, "loadSplash Bid onSuccessed");
        // An empty token skips the preload, so this path starts no load and no handler gets stored
        // for showing.
        if(TextUtils.isEmpty(responsed.getBidToken())){
            Logger.d(TAG, "Bid Token is empty" );
        }else {
            listener.handler.preLoadByToken(responsed.getBidToken());
        }
    }

    @Override
    public void onFail() {
        Logger.d(TAG, "loadSplash Bid onFail" );
        responsed.sendLossNotice(AdCoordinator.getAdManager().getApplication(), BidLossCode.bidPriceNotHighest());
    }
}
