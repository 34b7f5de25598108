/*
 * Binds the app's rendered native ad view to the SDK data: bindView registers the holder's root
 * view and the given view list with the SDK, and a NativeInteractionHandler receives the show and
 * click events.
 */
package com.norneVio.ADAgents;

import android.view.View;
import android.widget.FrameLayout;

import com.brilavan.ad.nat.NativeAdHolder;
import com.brilavan.ad.nat.NativeData;

import java.util.List;

class NativeViewBinder implements NativeData.ViewBinder {
    final NativeLoadHandler handler;
    final com.qapp.appunion.sdk.newapi.NativeData data;

    NativeViewBinder(NativeLoadHandler handler, com.qapp.appunion.sdk.newapi.NativeData data) {
        this.handler = handler;
        this.data = data;
    }

    @Override
    public void bindView(NativeAdHolder holder, List<View> list, FrameLayout.LayoutParams layoutParams) {
        data.registerView(holder.getRootView(), list, new NativeInteractionHandler(this));
    }
}
