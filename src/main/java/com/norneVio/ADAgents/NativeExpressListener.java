/*
 * Receives native express ad events for one request and turns them into request callbacks. Loading
 * stores the first view in the agent, reports its data, and calls render. Only a successful render
 * fills the NativeData; for bidding it then reports ECPM and waits for BidResultCallback, while
 * non-bidding requests get the data at once. Clicks, exposure and close are forwarded as they
 * arrive.
 */
package com.norneVio.ADAgents;

import android.text.TextUtils;

import com.ad.gdt.NativeAdHelper;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.brilavan.ad.common.AdCoordinator;
import com.brilavan.ad.common.AdParam;
import com.brilavan.core.common.utils.Logger;

import java.util.List;

class NativeExpressListener implements NativeExpressAD.NativeExpressADListener {
    final GdtNativeExpressAgent agent;
    final AdParam adParam;
    final com.brilavan.ad.nat.NativeData natParam;

    NativeExpressListener(GdtNativeExpressAgent agent, AdParam adParam, com.brilavan.ad.nat.NativeData natParam) {
        this.agent = agent;
        this.adParam = adParam;
        this.natParam = natParam;
    }

    @Override
    public void onADClicked(NativeExpressADView nativeExpressADView) {
        Logger.d("ad-gdt", "loadyuan onADClicked");
        this.adParam.onClick();
    }

    @Override
    public void onADClosed(NativeExpressADView nativeExpressADView) {
        Logger.d("ad-gdt", "loadyuan  onADClosed");
        // For open type plaque the open success is reported at close time, before the cached ad
        // for the position is discarded and the close event sent.
        if (this.adParam.getOpenType().equals("plaque")) {
            this.adParam.onOpenSuccess();
        }

        AdCoordinator.getAdManager().discardCachedAd(this.adParam.getPositionName());
        this.adParam.onCloseAd();
    }

    @Override
    public void onADExposure(NativeExpressADView nativeExpressADView) {
        Logger.d("ad-gdt", "loadyuan  onADExposure");
        this.adParam.onSelfShow();
    }

    @Override
    public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
        Logger.d("ad-gdt", "loadyuan  onADLeftApplication");
    }

    @Override
    public void onADLoaded(List<NativeExpressADView> list) {
        Logger.d("ad-gdt", "loadyuan  onADLoaded,id=" + this.adParam.getId());
        // onLoadData is reported before the list is checked, so an empty result still reports it
        // and then fails.
        this.adParam.onLoadData();
        if (list.size() > 0) {
            NativeExpressADView view = list.get(0);
            // Stored before rendering so bidding loss or win notices can find the view by request
            // id.
            this.agent.nativeViews.put(this.adParam.getId(), view);
            if (view != null) {
                String url = view.getApkInfoUrl();
                Logger.i("ad-gdt", "GDT url" + url);
                GdtUtils.reportAdData(this.adParam, url);
            }

            if (view != null && (view.getExtraInfo() != null) && !TextUtils.isEmpty((String) view.getExtraInfo().get("request_id"))) {
                this.adParam.putExtra("request_id", (String) view.getExtraInfo().get("request_id"));
            }

            assert view != null;

            // Pattern type 2 preloads video and attaches NativeVideoListener before render, so
            // video events are watched from the start.
            if (view.getBoundData().getAdPatternType() == 2) {
                Logger.d("ad-gdt", "loadyuan type is video,id=" + this.adParam.getId());
                view.preloadVideo();
                view.setMediaListener(new NativeVideoListener(this));
            }

            // render() leads to onRenderSuccess or onRenderFail, where the load outcome is
            // decided.
            view.render();
        } else {
            Logger.e("ad-gdt", "loadyuan  onADLoaded,size is 0");
            this.adParam.onLoadFail("", "loadMsg  onADLoaded,size is 0");
        }
    }

    @Override
    public void onNoAD(AdError adError) {
        Logger.d("ad-gdt", "loadyuan  onNoAD");
        this.adParam.onLoadFail(String.valueOf(adError.getErrorCode()), adError.getErrorMsg());
    }

    @Override
    public void onRenderFail(NativeExpressADView nativeExpressADView) {
        Logger.d("ad-gdt", "loadyuan  onRenderFail 1");
        adParam.onLoadFail("", "Msg  onRenderFail 1");
    }

    @Override
    public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
        Logger.d("ad-gdt", "loadyuan  onRenderSuccess:" + nativeExpressADView.getHeight());
        // Size, view and view binder are set on NativeData before it is handed on, so the binder
        // can send the win notice when the ad is bound.
        NativeAdHelper.wrapExpressSize(natParam,nativeExpressADView);
        natParam.setAdView(nativeExpressADView);
        natParam.setViewBinder(new NativeRenderCallback(NativeExpressListener.this, nativeExpressADView));
        // Closing the request destroys the rendered view.
        adParam.setCloseListener(new AdParam.CloseListener() {
            @Override
            public void onClose() {
                nativeExpressADView.destroy();
                Logger.d("ad-gdt", "nativeExpressADView  destroy");
            }
        });
        if(this.adParam.isBidding()) {
            // The callback is set before the ECPM is reported so the auction outcome can reach
            // BidResultCallback; an ECPM of -1 fails with a configuration-check message.
            adParam.setCallback(new BidResultCallback(NativeExpressListener.this, nativeExpressADView));
            if (nativeExpressADView.getECPM() == -1) {
                adParam.onLoadFail("", "请检查一下bid源是否配错");
                return;
            }
            this.adParam.onBiddingEcpm(nativeExpressADView.getECPM());
        }else {
            adParam.onNativeLoaded(natParam);
        }
    }
}
