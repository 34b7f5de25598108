package com.ad.baidu;

import com.brilavan.ad.common.AdParam;
import com.brilavan.core.common.utils.Logger;
import lib.price.json.utils.PriceUtils;

/**
 * Receives the auction result for a bidding express ad. A win reports the converted price and
 * delivers the ad; either way the cached response is dropped, a loss being reported first.
 */
class BidWinHandler implements AdParam.LoadCallback {
    final ExpressInteractionHandler handler;

    BidWinHandler(ExpressInteractionHandler handler) {
        this.handler=handler;
    }

    @Override
    public void onSuccess() {
        Logger.log(handler.listener.agent.tag, "baidumodel bid onWin");
        // The converted ECPM is sent as a double string; for example, 150 becomes "150.0".
        handler.response.biddingSuccess(String.valueOf((double) PriceUtils.convertEcpm(Integer.valueOf(handler.response.getECPMLevel()))));
        handler.listener.agent.expressResponses.remove(handler.listener.adParam.getId());
        handler.listener.adParam.onNativeLoaded(handler.nativeParam);
    }

    @Override
    public void onFail() {
        Logger.log(handler.listener.agent.tag, "Headlinemodel bid onFail");
        handler.response.biddingFail("203");
        handler.listener.agent.expressResponses.remove(handler.listener.adParam.getId());
    }
}
