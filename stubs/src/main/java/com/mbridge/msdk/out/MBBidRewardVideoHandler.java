// Stand-in for the Mintegral SDK (com.mbridge.msdk): a reward video loaded by a bid token.
package com.mbridge.msdk.out;

import android.content.Context;

/**
 * A reward video handler that loads the ad a won bid's token stands for.
 */
public class MBBidRewardVideoHandler extends MBRewardVideoHandler {
    public MBBidRewardVideoHandler(Context context, String placementId, String unitId) {
        super(context, placementId, unitId);
    }

    public void loadFromBid(String token) {
        loadByToken(token);
    }

    public void showFromBid(String userId, String extra) {
        show(userId, extra);
    }
}
