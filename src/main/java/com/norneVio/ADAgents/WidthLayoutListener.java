/*
 * Records the width a bound native express ad took up, once, after its first layout pass.
 */
package com.norneVio.ADAgents;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.brilavan.core.common.display.DensityUtils;
import com.brilavan.core.common.utils.Logger;
import com.brilavan.core.common.utils.SpUtils;
import com.brilavan.ad.common.AdCoordinator;

class WidthLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        final NativeRenderCallback callback;
        final ViewGroup group;

        WidthLayoutListener(NativeRenderCallback callback, ViewGroup group) {
            this.callback = callback;
            this.group = group;
        }

        @Override
        public void onGlobalLayout() {
            // Removed first so the width is recorded on a single layout only, not on every later
            // layout of the group.
            this.group.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            // Width is stored in dp; loadNativeAd later reads it and asks for 30 less, so a group
            // measured as 360 dp leads to a 330-wide request when no width is given.
            this.callback.listener.agent.cachedWidth = DensityUtils.px2dp(AdCoordinator.getAdManager().getCurrentActivity(), this.group.getWidth());
            SpUtils.putInt("gdt", "yuansWidth", this.callback.listener.agent.cachedWidth);
            Logger.d("ad-gdt", this.callback.view.getHeight() + "gdtyuan" + "    width = " + this.group.getWidth() + "--height = " + this.group.getHeight());
            Logger.d("ad-gdt", "gdtyuan" + "    width = " + DensityUtils.px2dp(AdCoordinator.getAdManager().getCurrentActivity(), this.group.getWidth()) + "--height = " + DensityUtils.px2dp(AdCoordinator.getAdManager().getCurrentActivity(), this.group.getHeight()));
        }
    }
