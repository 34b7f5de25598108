/*
 * Starts express ad loads and keeps each loaded ExpressResponse in a SparseArray keyed by AdParam
 * id. BaiduExpressListener fills the cache when a load returns, and releaseAd empties an entry,
 * first reporting a lost bid when the request is a bidding one and its response is still cached.
 */
package com.ad.baidu;

import android.util.SparseArray;

import com.baidu.mobads.sdk.api.BaiduNativeManager;
import com.baidu.mobads.sdk.api.ExpressResponse;
import com.baidu.mobads.sdk.api.RequestParameters;
import com.norneVio.adapter.BaiduAdapter;
import com.brilavan.ad.common.AdCoordinator;
import com.brilavan.ad.common.AdParam;

public class BaiduExpressAgent {

    String tag=BaiduAdapter.TAG;
    /**
     * Filled by BaiduExpressListener and emptied by releaseAd or BidWinHandler, so an entry exists
     * only between load and the bid result or release.
     */
    SparseArray<ExpressResponse> expressResponses=new SparseArray<ExpressResponse>();

    public void releaseAd(AdParam adParam) {
        if (adParam.isBidding() && expressResponses.get(adParam.getId()) != null){
            expressResponses.get(adParam.getId()).biddingFail("203");
        }
        expressResponses.remove(adParam.getId());
    }

    public void loadExpressAd(final AdParam adParam) {
        // Each call builds its own manager and listener, so every callback is bound to the AdParam
        // that started it.
        BaiduNativeManager mBaiduManager = new BaiduNativeManager(AdCoordinator.getAdManager().getApplication(), adParam.getCode());

        RequestParameters requestParameters = new RequestParameters.Builder()
                .downloadAppConfirmPolicy(3)
                .build();
        mBaiduManager.loadExpressAd(requestParameters, new BaiduExpressListener(this,adParam));
    }
}
