/*
 * Requests one native express ad per call and keeps loaded views in nativeViews by request id so
 * that bidding results can be reported later. Loading builds a NativeExpressListener that carries
 * this agent, the request and its NativeData through load, render and bidding callbacks; the width
 * a rendered ad occupied is written back to cachedWidth and shared preferences for the next
 * request.
 */
package com.norneVio.ADAgents;

import android.text.TextUtils;
import android.util.SparseArray;

import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.brilavan.ad.common.AdCoordinator;
import com.brilavan.ad.common.AdParam;
import com.brilavan.core.common.utils.Logger;
import com.brilavan.core.common.utils.SpUtils;

import lib.price.json.utils.PriceUtils;

public class GdtNativeExpressAgent {
    /**
     * Last width in dp read from preferences; also set by the layout listener once an ad is laid
     * out.
     */
    int cachedWidth;
    final SparseArray<NativeExpressADView> nativeViews;

    public GdtNativeExpressAgent() {
        this.nativeViews = new SparseArray<>();
    }

    private VideoOption createVideoOption() {
        VideoOption.Builder builder = new VideoOption.Builder();
        // Video plays muted both inline and on the detail page, with cover image and progress bar
        // shown.
        builder.setAutoPlayMuted(true);
        builder.setDetailPageMuted(true);
        builder.setAutoPlayPolicy(1);
        builder.setEnableDetailPage(false);
        builder.setNeedCoverImage(true);
        builder.setNeedProgressBar(true);
        return builder.build();
    }

    public void releaseAd(AdParam adParam) {
        if (adParam != null) {
            // Only bidding requests with a stored view send a loss notice priced from that view's
            // ECPM; the entry is removed for every non-null request.
            if (adParam.isBidding() && this.nativeViews.get(adParam.getId()) != null) {
                this.nativeViews.get(adParam.getId()).sendLossNotification(PriceUtils.toLossPrice(this.nativeViews.get(adParam.getId()).getECPM()), 1, "2");
            }

            this.nativeViews.remove(adParam.getId());
        }

    }

    public void loadNativeAd(AdParam adParam) {
        Logger.d("ad-gdt", "loadyuan");
        ADSize adSize = null;
        int width = 0;
        if (!TextUtils.isEmpty(adParam.getParams().get("width"))) {
            // A non-numeric width parameter throws NumberFormatException here.
            width = Integer.parseInt(adParam.getParams().get("width"));
        }

        this.cachedWidth = SpUtils.getInt("gdt", "yuansWidth", 0);
        // Width order: request width, then stored width minus 30, then 320. For example, a stored
        // 360 gives 330; AUTO_HEIGHT lets the height adapt.
        if (width != 0) {
            adSize = new ADSize(width, ADSize.AUTO_HEIGHT);
        } else if (this.cachedWidth != 0) {
            adSize = new ADSize(this.cachedWidth - 30, ADSize.AUTO_HEIGHT);
        } else {
            adSize = new ADSize(320, ADSize.AUTO_HEIGHT);
        }

        Logger.d("ad-gdt", "loadyuan, width:" + adSize.getWidth());
        com.brilavan.ad.nat.NativeData natAdParam = new com.brilavan.ad.nat.NativeData(AdCoordinator.getAdManager().getApplication(), adParam);
        natAdParam.setRenderType("model");
        NativeExpressAD mNativeExpressAD = new NativeExpressAD(AdCoordinator.getAdManager().getApplication(), adSize, adParam.getCode(), new NativeExpressListener(this, adParam, natAdParam));
        mNativeExpressAD.setVideoOption(this.createVideoOption());
        mNativeExpressAD.setMinVideoDuration(5);
        mNativeExpressAD.setMaxVideoDuration(60);
        mNativeExpressAD.setDownAPPConfirmPolicy(DownAPPConfirmPolicy.NOConfirm);
        // Requests a single ad; onADLoaded uses only the first view of the list.
        mNativeExpressAD.loadAD(1);
    }
}
