/*
 * Handles the result of a draw express-ad request. An error or an empty result fails the AdParam.
 * Otherwise the first ad is wrapped as a NativeData with render type "video", its request id is
 * copied into the AdParam's extras, and rendering starts. The render outcome arrives in
 * DrawInteractionListener, which shares this listener's adParam and either delivers the NativeData
 * through onNativeLoaded or fails the load.
 */
package com.ad.headline;

import android.text.TextUtils;
import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.norneVio.adapter.HeadlineAdapter;
import com.brilavan.ad.common.AdCoordinator;
import com.brilavan.ad.common.AdParam;
import com.brilavan.ad.nat.NativeData;
import com.brilavan.core.common.utils.Logger;

import java.util.List;

/**
 * Receives the draw-ad load result, wraps the first ad as a "video" NativeData and starts
 * rendering it. The outer argument is accepted but not kept.
 */
class DrawLoadListener implements TTAdNative.NativeExpressAdListener {
    DrawLoadListener(HeadlineDrawAd outer, AdParam param) {
        this.adParam = param;
    }
    /**
     * Read directly by DrawInteractionListener to report clicks, shows and the render result, so
     * both listeners act on the same AdParam.
     */
    final AdParam adParam;

    @Override
    public void onError(int i, String s) {
        Logger.log(HeadlineAdapter.TAG, "HeadlineDraw = "+s);
        // The numeric error code is passed on as a string, e.g. -1 becomes "-1".
        adParam.onLoadFail(i+"",s);
    }

    @Override
    public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
        // An empty or null list fails the load.
        if (list == null || list.isEmpty()) {
            Logger.log(HeadlineAdapter.TAG," ad is null!");
            adParam.onLoadFail("", "ad is null");
            return;
        }
        Logger.log(HeadlineAdapter.TAG,"HeadlineDraw loadsuccess");
        // Data arrival is reported before rendering, so the load can still fail afterwards through
        // onRenderFail.
        adParam.onLoadData();
        final NativeData param = new NativeData(AdCoordinator.getAdManager().getApplication(), adParam);
        param.setRenderType("video");
        // Only the first ad is used; the slot built in HeadlineDrawAd asks for one.
        TTNativeExpressAd ad = list.get(0);

        // The request id is recorded before rendering, so it is present even if render fails;
        // onRenderSuccess writes the same key again.
        if (ad != null && ad.getMediaExtraInfo() != null && !TextUtils.isEmpty((String) ad.getMediaExtraInfo().get("request_id"))) {
            adParam.putExtra("request_id", (String) ad.getMediaExtraInfo().get("request_id"));
        }

        // Every video callback is a no-op except the retry log; playback progress and errors are
        // not reported to the AdParam.
        ad.setVideoAdListener(new TTNativeExpressAd.ExpressVideoAdListener() {
            @Override
            public void onVideoLoad() {

            }

            @Override
            public void onVideoError(int i, int i1) {

            }

            @Override
            public void onVideoAdStartPlay() {

            }

            @Override
            public void onVideoAdPaused() {

            }

            @Override
            public void onVideoAdContinuePlay() {

            }

            @Override
            public void onProgressUpdate(long l, long l1) {

            }

            @Override
            public void onVideoAdComplete() {

            }

            @Override
            public void onClickRetry() {
                Log.d(HeadlineAdapter.TAG, "onClickRetry!");
            }
        });

        ad.setCanInterruptVideoPlay(true);
        // Set before render() because the render result is delivered to this listener.
        ad.setExpressInteractionListener(new DrawInteractionListener(this,param,ad));
        // 调用render方法后开始渲染，渲染结果在ExpressAdInteractionListener回调中返回
        ad.render();

    }
}
