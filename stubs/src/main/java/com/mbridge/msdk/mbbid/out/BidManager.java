// Stand-in for the Mintegral SDK (com.mbridge.msdk): a bid request for one unit.
package com.mbridge.msdk.mbbid.out;

import com.mbridge.msdk.AdServer;

/**
 * Asks the ad service for a bid on the unit and answers through the listener.
 */
public class BidManager {
    private final String unitId;
    private BidListennning listener;

    /**
     * Ignores the placement id, which Mintegral sends with the bid.
     */
    public BidManager(String placementId, String unitId) {
        this.unitId = unitId;
    }

    public BidManager(SplashBidRequestParams params) {
        this.unitId = params.unitId;
    }

    public void setBidListener(BidListennning listener) {
        this.listener = listener;
    }

    public void bid() {
        AdServer.bid(unitId, new AdServer.BidAnswer() {
            @Override
            public void onBid(String price, String token) {
                listener.onSuccessed(new BidResponsed(price, token));
            }

            @Override
            public void onError(String message) {
                listener.onFailed(message);
            }
        });
    }
}
