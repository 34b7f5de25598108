/*
 * Closes an express ad when the user picks a dislike reason. For plaque-type opens it first
 * reports open success, then discards the cached ad for the position and reports the close.
 * Dislike window show and close events are only logged.
 */
package com.ad.baidu;

import android.util.Log;

import com.baidu.mobads.sdk.api.ExpressResponse;
import com.brilavan.ad.common.AdCoordinator;

class DislikeHandler implements ExpressResponse.ExpressDislikeListener {
    final ExpressInteractionHandler handler;

    DislikeHandler(ExpressInteractionHandler handler) {
        this.handler=handler;
    }

    @Override
    public void onDislikeItemClick(String s) {
        Log.i(handler.listener.agent.tag, "onDislikeItemClick: " + s);
        if (handler.listener.adParam.getOpenType().equals("plaque")){
            handler.listener.adParam.onOpenSuccess();
        }
        // Discarded before onCloseAd, so the position no longer holds this ad when the close is
        // reported.
        AdCoordinator.getAdManager().discardCachedAd(handler.listener.adParam.getPositionName());
        handler.listener.adParam.onCloseAd();
    }

    @Override
    public void onDislikeWindowClose() {
        //dislike弹窗关闭回调
        Log.i(handler.listener.agent.tag,"onDislikeWindowClose");
    }

    @Override
    public void onDislikeWindowShow() {
        //dislike弹窗显示回调
        Log.i(handler.listener.agent.tag,"onDislikeWindowShow");
    }
}
