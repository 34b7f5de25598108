// Stand-in for the Mintegral SDK (com.mbridge.msdk): the listener of a bid request.
package com.mbridge.msdk.mbbid.out;

public interface BidListennning {
    void onSuccessed(BidResponsed bidResponsed);

    void onFailed(String msg);
}
