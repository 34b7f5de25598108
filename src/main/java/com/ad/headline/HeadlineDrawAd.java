/*
 * Requests one preloaded draw express ad sized to the full screen in dp and passes the result to
 * DrawLoadListener, which reports back through the given AdParam.
 */
package com.ad.headline;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.norneVio.adapter.HeadlineAdapter;
import com.brilavan.ad.common.AdCoordinator;
import com.brilavan.ad.common.AdParam;
import com.brilavan.core.common.display.DensityUtils;
import com.brilavan.core.common.utils.DeviceUtils;
import com.brilavan.core.common.utils.Logger;

public class HeadlineDrawAd {

    public void loadDrawAd(AdParam adParam) {
        // Pixel size is converted to dp; for example, 1080 px at density 3 gives 360 dp. Width is
        // measured through the application and height through the current activity.
        float expressViewWidth = DensityUtils.px2dp(AdCoordinator.getAdManager().getApplication(), DeviceUtils.getScreenSize(AdCoordinator.getAdManager().getApplication()).getWidth());
        float expressViewHeight = DensityUtils.px2dp(AdCoordinator.getAdManager().getCurrentActivity(), DeviceUtils.getScreenSize(AdCoordinator.getAdManager().getCurrentActivity()).getHeight());
        Logger.d(HeadlineAdapter.TAG, "expressViewWidth = " + expressViewWidth+"---expressViewHeight = "+expressViewHeight);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adParam.getCode())
                .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight)
                .setAdCount(1)
                .setAdLoadType(TTAdLoadType.PRELOAD)
                .build();
        // The request is asynchronous, so loadDrawAd returns before any load callback runs.
        TTAdSdk.getAdManager().createAdNative(AdCoordinator.getAdManager().getApplication()).loadExpressDrawFeedAd(adSlot, new DrawLoadListener(this, adParam));
    }

    /**
     * Only forwards the close to the AdParam; no SDK ad object is released here.
     */
    public void closeAd(AdParam adParam) {
        adParam.onCloseAd();
    }

}
