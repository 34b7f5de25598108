// Stand-in for the Mintegral SDK (com.mbridge.msdk): the answer to a bid, with its win and loss notices.
package com.mbridge.msdk.mbbid.out;

import android.content.Context;

import com.mbridge.msdk.AdServer;

/**
 * A bid: its price (a decimal string, in USD), currency and the token that loads the ad. The win
 * or loss notice goes to the ad service.
 */
public class BidResponsed {
    private final String price;
    private final String token;

    BidResponsed(String price, String token) {
        this.price = price;
        this.token = token;
    }

    public String getPrice() {
        return price;
    }

    public String getCur() {
        return "USD";
    }

    public String getBidToken() {
        return token;
    }

    public void sendWinNotice(Context context) {
        AdServer.notices.add("win:" + token);
    }

    public void sendLossNotice(Context context, BidLossCode code) {
        AdServer.notices.add("loss:" + token + ":" + code);
    }
}
