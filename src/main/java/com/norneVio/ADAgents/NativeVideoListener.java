/*
 * Watches video playback of a native express ad for one request. Every event is only logged with
 * the request id except onVideoError, which reports an open failure with the SDK error code and
 * message.
 */
package com.norneVio.ADAgents;

import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeExpressMediaListener;
import com.qq.e.comm.util.AdError;
import com.brilavan.core.common.utils.Logger;

class NativeVideoListener implements NativeExpressMediaListener {
    /**
     * Gives access to the request whose id every log line carries.
     */
    final NativeExpressListener listener;

    NativeVideoListener(NativeExpressListener listener) {
        this.listener = listener;
    }

    @Override
    public void onVideoCached(NativeExpressADView view) {
        Logger.d("ad-gdt", "loadyuan onVideoCached,id=" + this.listener.adParam.getId());
    }

    @Override
    public void onVideoComplete(NativeExpressADView view) {
        Logger.d("ad-gdt", "loadyuan onVideoComplete,id=" + this.listener.adParam.getId());
    }

    @Override
    public void onVideoError(NativeExpressADView view, AdError adError) {
        // The error code is turned into a string by concatenation; the failure goes to the request
        // before it is logged.
        this.listener.adParam.onOpenFailSimple(adError.getErrorCode() + "", adError.getErrorMsg());
        Logger.d("ad-gdt", "loadyuan onVideoError,id=" + this.listener.adParam.getId() + ",errorMsg=" + adError.getErrorMsg() + ",errorCode=" + adError.getErrorCode());
    }

    @Override
    public void onVideoInit(NativeExpressADView view) {
        Logger.d("ad-gdt", "loadyuan onVideoInit,id=" + this.listener.adParam.getId());
    }

    @Override
    public void onVideoLoading(NativeExpressADView view) {
        Logger.d("ad-gdt", "loadyuan onVideoLoading,id=" + this.listener.adParam.getId());
    }

    @Override
    public void onVideoPageClose(NativeExpressADView view) {
        Logger.d("ad-gdt", "loadyuan onVideoPageClose,id=" + this.listener.adParam.getId());
    }

    @Override
    public void onVideoPageOpen(NativeExpressADView view) {
        Logger.d("ad-gdt", "loadyuan onVideoPageOpen,id=" + this.listener.adParam.getId());
    }

    @Override
    public void onVideoPause(NativeExpressADView view) {
        Logger.d("ad-gdt", "loadyuan onVideoPause,id=" + this.listener.adParam.getId());
    }

    @Override
    public void onVideoReady(NativeExpressADView view, long duration) {
        Logger.d("ad-gdt", "loadyuan onVideoReady,id=" + this.listener.adParam.getId());
    }

    @Override
    public void onVideoStart(NativeExpressADView view) {
        Logger.d("ad-gdt", "loadyuan onVideoStart,id=" + this.listener.adParam.getId());
    }
}
