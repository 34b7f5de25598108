/*
 * Receives the outcome of a splash bid started by SplashAgent and reports a scaled price to the ad
 * framework. A success also installs a BidTokenCallback, so the framework's later decision leads
 * either to a preload by token or to a loss notice.
 */
package com.norneVio.ADAgents;

import static com.norneVio.adapter.MobivistaAdapter.TAG;

import android.util.Log;

import com.mbridge.msdk.mbbid.out.BidListennning;
import com.mbridge.msdk.mbbid.out.BidResponsed;
import com.mbridge.msdk.out.MBSplashHandler;
import com.brilavan.ad.common.AdParam;
import com.brilavan.core.common.utils.Logger;

class SplashBidListener implements BidListennning {
    final SplashAgent agent;
    final AdParam adParam;
    final MBSplashHandler handler;

    SplashBidListener(SplashAgent agent, AdParam adParam, MBSplashHandler handler) {
        this.agent = agent;
        this.adParam = adParam;
        this.handler = handler;
    }

    @Override
    public void onSuccessed(BidResponsed bidResponsed) {
        // For example, price "1.2" becomes 120.0, then 780 after the 6.5 factor. The int cast
        // truncates fractions, and a non-numeric price throws NumberFormatException.
        float cpm = Float.parseFloat(bidResponsed.getPrice()) * 100;
        int rs = (int) (cpm * 6.5);
        Logger.log(TAG, "loadSplash  bid onSuccessed--"+rs);
        // The token of the most recent bid is kept on the agent.
        agent.bidToken=bidResponsed.getBidToken();
        // The callback is set before the price is reported, so it is already in place if the
        // framework answers right away.
        adParam.setCallback(new BidTokenCallback(this,bidResponsed));
        adParam.onBiddingEcpm(rs);
    }

    @Override
    public void onFailed(String msg) {
        Log.i(TAG, "Bid onFailed : "+msg );
        // A failed bid is reported as a price of zero.
        adParam.onBiddingEcpm(0);
    }
}
