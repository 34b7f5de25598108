/*
 * Receives the SDK's native load result for one item and converts it into the app's NativeData,
 * copying texts, images and any media view. SDK video and download events are relayed to whichever
 * listeners the app's NativeData holds at the moment each event fires. Views are bound later
 * through NativeViewBinder, which reaches this handler's item, agent and likeData, and the item's
 * close listener destroys the SDK ad.
 */
package com.norneVio.ADAgents;

import android.text.TextUtils;
import android.util.Log;

import com.qapp.appunion.sdk.newapi.NativeAd;
import com.qapp.appunion.sdk.newapi.NativeData;
import com.qapp.appunion.sdk.newapi.NativeLikeData;
import com.brilavan.ad.common.AdCoordinator;
import com.brilavan.ad.common.AdParam;

import java.util.List;

/**
 * Turns the first SDK native result into a NativeData and attaches it to the AdParam.
 */
class NativeLoadHandler implements NativeAd.NativeAdLoadListener {
    /**
     * Read by NativeViewBinder and NativeInteractionHandler to report events and to open the
     * mini-video dialog.
     */
    final AdParam adParam;
    final AdAgent agent;
    final NativeLikeData likeData;

    NativeLoadHandler(AdAgent agent, AdParam adParam, NativeLikeData likeData) {
        this.agent = agent;
        this.adParam = adParam;
        this.likeData = likeData;
    }

    @Override
    public void loadFailed(String str) {
        Log.e("VigameNewAgent", "Msg load failed,errorMsg=" + str);
        adParam.onLoadFail("", str);
    }

    @Override
    public void loadSuccess(List<NativeData> list) {
        // onLoadData is reported even for an empty list, which then fails the load.
        adParam.onLoadData();
        // Only the first entry is used and later ones are ignored; a null first entry fails the
        // load in the same way as an empty list.
        if (list.size() > 0 && list.get(0) != null) {
            Log.i("VigameNewAgent", "Msg data load success");
            NativeData data = list.get(0);
            com.brilavan.ad.nat.NativeData nativeParam = new com.brilavan.ad.nat.NativeData(AdCoordinator.getAdManager().getApplication(), adParam);
            nativeParam.setSourceData(data);
            nativeParam.setIconUrl(data.getIconUrl());
            nativeParam.setLogo(data.getLogo());
            nativeParam.setTitle(data.getTittle());
            nativeParam.setDesc(data.getDesc());
            nativeParam.setButtonText(data.getButtonDesc());
            // The render type stays "SignleImg" unless the data carries a media view; in that case
            // it becomes "video" and video events are relayed.
            nativeParam.setRenderType("SignleImg");
            if (data.getMediaView() != null) {
                Log.i("VigameNewAgent", "Msg type is video");
                nativeParam.setRenderType("video");
                data.setVideoListener(new NativeAd.NativeAdVideoListener() {
                    @Override
                    public void onVideoLoaded() {
                        Log.i("VigameNewAgent", "Msg video onVideoLoaded");
                        // Each video event checks for a listener when it fires, so the app can
                        // attach one after onNativeLoaded; SDK load errors and play errors both
                        // arrive as onVideoError with code 0.
                        if (nativeParam.getVideoListener() != null) {
                            nativeParam.getVideoListener().onVideoLoad();
                        }
                    }

                    @Override
                    public void onVideoLoadFailed(String errorMsg) {
                        Log.i("VigameNewAgent", "Msg video onVideoLoadFailed:"+errorMsg);
                        if (nativeParam.getVideoListener() != null) {
                            nativeParam.getVideoListener().onVideoError(0, errorMsg);
                        }
                    }

                    @Override
                    public void onVideoPlayStart() {
                        Log.i("VigameNewAgent", "Msg video onVideoPlayStart");
                        if (nativeParam.getVideoListener() != null) {
                            nativeParam.getVideoListener().onVideoAdStartPlay();
                        }

                    }

                    @Override
                    public void onVideoPlayFinish() {
                        Log.i("VigameNewAgent", "Msg video onVideoPlayFinish");
                        if (nativeParam.getVideoListener() != null) {
                            nativeParam.getVideoListener().onVideoAdComplete();
                        }
                    }

                    @Override
                    public void onVideoPause() {
                        if (nativeParam.getVideoListener() != null) {
                            nativeParam.getVideoListener().onVideoAdPaused();
                        }
                    }

                    @Override
                    public void onVideoPlayError(String errorMsg) {
                        Log.i("VigameNewAgent", "Msg video onVideoPlayError:"+errorMsg);
                        if (nativeParam.getVideoListener() != null) {
                            nativeParam.getVideoListener().onVideoError(0, errorMsg);
                        }
                    }
                });
                nativeParam.setMediaView(data.getMediaView());
            }
            nativeParam.setImageList(data.getImgList());
            // Download progress, finish and failure are relayed in the same way, with failures as
            // code 0; onInstalled is ignored and download start is only logged.
            data.setDownLoadListener(new NativeAd.NativeAdDownloadListener() {
                @Override
                public void onInstalled(String s, String s1) {

                }

                @Override
                public void onDownloadStart(String s) {
                    Log.i("VigameNewAgent", "Msg video onDownloadStart");
                }

                @Override
                public void onDownloading(int i, String s) {
                    if (nativeParam.getDownloadListener() != null) {
                        nativeParam.getDownloadListener().onProgress(i);
                    }
                }

                @Override
                public void onDownloadFinish(String s) {
                    Log.i("VigameNewAgent", "Msg video onDownloadFinish");
                    if (nativeParam.getDownloadListener() != null) {
                        nativeParam.getDownloadListener().onDownloadFinished();
                    }
                }

                @Override
                public void onDownloadFailed(String s, String s1) {
                    Log.i("VigameNewAgent", "Msg video onDownloadFailed:"+s);
                    if (nativeParam.getDownloadListener() != null) {
                        nativeParam.getDownloadListener().onDownloadFailed(0, s);
                    }
                }
            });
            // The binder keeps this handler and the SDK data, so that views registered later can
            // report shows and clicks to this item.
            nativeParam.setViewBinder(new NativeViewBinder(this, data));
            // On close, the SDK ad is destroyed only when its title is non-empty; a null or empty
            // title leaves the ad in place.
            adParam.setCloseListener(new AdParam.CloseListener() {
                @Override
                public void onClose() {
                    Log.i("VigameNewAgent", "Msg CloseMsg nativeData:"+data.getTittle());
                    if (!TextUtils.isEmpty(data.getTittle())) {
                        data.destroyAd(false);
                    }
                }
            });
            // Reported last, after the listeners and binder are set, so the app receives a fully
            // prepared NativeData.
            adParam.onNativeLoaded(nativeParam);
            Log.i("VigameNewAgent", "Msg load success");
        } else {
            adParam.onLoadFail("", "native list is empty");
        }
    }
}
