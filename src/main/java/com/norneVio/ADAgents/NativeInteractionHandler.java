/*
 * Handles show and click events for a native ad whose views were registered by NativeViewBinder,
 * reaching the item, the agent and likeData through binder.handler.
 */
package com.norneVio.ADAgents;

import android.util.Log;

import com.qapp.appunion.sdk.newapi.NativeAd;

class NativeInteractionHandler implements NativeAd.NativeAdInteractionListener {
    final NativeViewBinder binder;

    NativeInteractionHandler(NativeViewBinder binder) {
        this.binder = binder;
    }

    @Override
    public void onShow() {
        Log.i("VigameNewAgent", "Msg video onShow");
        binder.handler.adParam.onSelfShow();
        // On show, a video ad's media view is recorded on the agent and then prepared with its
        // sound muted.
        if (binder.data.getMediaView() != null) {
            binder.handler.agent.mediaView = binder.data.getMediaView();
            binder.data.getMediaView().prepare();
            binder.data.getMediaView().setVoiceOpen(false);
        }
    }

    @Override
    public void onError() {
        Log.i("VigameNewAgent", "Msg video onClick");
    }

    @Override
    public void onClick() {
        Log.i("VigameNewAgent", "Msg video onClick");
        binder.handler.adParam.onClick();
        // A click opens the mini-video dialog only for an item whose open type is "banner" and
        // whose data type is 1.
        if (binder.handler.adParam.getOpenType().equals("banner") && binder.data.getType() == 1) {
            binder.handler.agent.showMiniVideo(binder.data, binder.handler.likeData);
        }
    }
}
