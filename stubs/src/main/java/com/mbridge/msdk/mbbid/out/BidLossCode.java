// Stand-in for the Mintegral SDK (com.mbridge.msdk): the reason a loss notice gives.
package com.mbridge.msdk.mbbid.out;

/**
 * Why a bid lost.
 */
public class BidLossCode {
    private final String reason;

    private BidLossCode(String reason) {
        this.reason = reason;
    }

    public static BidLossCode bidPriceNotHighest() {
        return new BidLossCode("price_not_highest");
    }

    @Override
    public String toString() {
        return reason;
    }
}
