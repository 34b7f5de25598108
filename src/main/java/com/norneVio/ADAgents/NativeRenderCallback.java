/*
 * Binds a rendered native express ad into its holder: when the holder has a root view, it sends
 * the win notice priced from the stored view's ECPM, drops that view from the agent so no loss
 * notice follows, and waits for one layout pass to record the width.
 */
package com.norneVio.ADAgents;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.ads.nativ.NativeExpressADView;
import com.brilavan.ad.nat.NativeAdHolder;
import com.brilavan.ad.nat.NativeData;

import java.util.List;

class NativeRenderCallback implements NativeData.ViewBinder {
    final NativeExpressListener listener;
    final NativeExpressADView view;

    NativeRenderCallback(NativeExpressListener listener, NativeExpressADView view) {
        this.listener = listener;
        this.view = view;
    }

    @Override
    public void bindView(NativeAdHolder holder, List<View> clickViews, FrameLayout.LayoutParams params) {
        ViewGroup group = holder.getRootView();
        if (group != null) {
            this.view.sendWinNotification(this.listener.agent.nativeViews.get(this.listener.adParam.getId()).getECPM());
            this.listener.agent.nativeViews.remove(this.listener.adParam.getId());
            group.getViewTreeObserver().addOnGlobalLayoutListener(new WidthLayoutListener(this, group));
        }
    }
}
