/*
 * loadFeedAd requests feed ads, and its listener turns the first response into a NativeData in a
 * fixed order: text and icon, a scaled logo, the image list and render type, an optional video
 * view, then an optional shake wrapper around whatever media view exists by then. The ViewBinder
 * set on that NativeData runs later, when the host binds the ad, and registers the response for
 * interaction. Bidding requests defer delivery to an AdParam.LoadCallback, while other requests
 * are delivered at once. Binding, a lost bid and releaseAd each remove the cached response, and
 * releaseAd reports a bid loss only while an entry remains.
 */
package com.ad.baidu;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.mobads.sdk.api.BaiduNativeManager;
import com.baidu.mobads.sdk.api.INativeVideoListener;
import com.baidu.mobads.sdk.api.NativeResponse;
import com.baidu.mobads.sdk.api.RequestParameters;
import com.baidu.mobads.sdk.api.XNativeView;
import com.norneVio.GDTnativeAD.GDTImageView;
import com.norneVio.adapter.BaiduAdapter;
import com.brilavan.ad.common.AdCoordinator;
import com.brilavan.ad.common.AdParam;
import com.brilavan.ad.nat.NativeAdHolder;
import com.brilavan.ad.nat.NativeData;
import com.brilavan.core.common.utils.BitmapUtils;
import com.brilavan.core.common.utils.Logger;
import com.brilavan.core.kinetic.manager.CoreManager;
import lib.price.json.utils.PriceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Loads Baidu feed ads and turns the first response of each batch into a NativeData. Responses
 * are cached per AdParam id until the ad is bound, released or loses its bid.
 */
public class BaiduNativeAgent {


    /**
     * Whether an entry still exists at release time decides if releaseAd reports a bid loss.
     */
    private SparseArray<NativeResponse> nativeResponses = new SparseArray<NativeResponse>();

    /**
     * Reports a loss only for bidding requests whose response is still cached, meaning neither
     * bound nor already failed; the entry is removed in every case.
     */
    public void releaseAd(AdParam adParam) {
        if (adParam.isBidding() && nativeResponses.get(adParam.getId()) != null){
            nativeResponses.get(adParam.getId()).biddingFail("203");
        }
        nativeResponses.remove(adParam.getId());
    }

    public void loadFeedAd(final AdParam adParam) {
        Application appContext = AdCoordinator.getAdManager().getApplication();
        // A new manager per call, with the request's code as the placement, so the listener below
        // serves exactly this AdParam.
        BaiduNativeManager mBaiduNativeManager = new BaiduNativeManager(appContext, adParam.getCode());

        RequestParameters requestParameters = new RequestParameters.Builder()
                .downloadAppConfirmPolicy(3)
                .build();

        mBaiduNativeManager.loadFeedAd(requestParameters, new BaiduNativeManager.FeedAdListener() {
            @Override
            public void onNativeLoad(List<NativeResponse> list) {

                // Marks data arrival before the list is checked; a null, empty or null-first list
                // gets no further callback.
                adParam.onLoadData();
                if (list != null && list.size() > 0 && list.get(0) != null) {
                    final NativeResponse response = list.get(0);
                    nativeResponses.put(adParam.getId(), response);
                    final NativeData nativeParam=new NativeData(AdCoordinator.getAdManager().getApplication(),adParam);
                    nativeParam.setSourceData(response);
                    nativeParam.setDesc(response.getDesc());

                    nativeParam.setTitle(response.getTitle());
                    nativeParam.setIconUrl(response.getIconUrl());
                    // Asked for up front; a null result means no shake interaction and the plain
                    // media view is kept.
                    final View shakeView = response.renderShakeView(80, 80, new NativeResponse.AdShakeViewListener() {
                        @Override
                        public void onDismiss() {
                            Log.i(BaiduAdapter.TAG,"ShakeView onDismiss: ");
                        }
                    });
                    Logger.d(BaiduAdapter.TAG,"shakeView是否爲空："+(shakeView==null));
                    Bitmap logo= BitmapFactory.decodeResource(AdCoordinator.getAdManager().getApplication().getResources(), R.drawable.baidu_logo);
                    // The bundled logo drawable is scaled to 30x30 before being attached.
                    logo=BitmapUtils.scaleBitmap(logo,30,30);
                    nativeParam.setLogo(logo);
                    List<String> imageList=new ArrayList<>();
                    // A single image URL counts only when longer than 5 characters, so a
                    // 5-character value is ignored.
                    if (response.getImageUrl() != null && response.getImageUrl().length() > 5) {
                        Log.i(BaiduAdapter.TAG, " BaiduAgentAd type is image");
                        imageList.add(response.getImageUrl());
                        nativeParam.setRenderType("SignleImg");
                    }
                    // Multi-picture URLs replace the single image. Example: imageUrl plus 3
                    // multi-picture URLs gives a list of just those 3 and GroupImgs; with 1
                    // multi-picture URL the type is SignleImg.
                    if (response.getMultiPicUrls() != null && response.getMultiPicUrls().size() > 0) {
                        imageList.clear();
                        for (String url:response.getMultiPicUrls()) {
                            imageList.add(url);
                        }
                        Log.i(BaiduAdapter.TAG, " BaiduAgentAd type is group images");

                        if (response.getMultiPicUrls().size() == 1){
                            nativeParam.setRenderType("SignleImg");
                        }else {
                            nativeParam.setRenderType("GroupImgs");
                        }
                    }
                    nativeParam.setImageList(imageList);

                    // A video URL overrides any image render type with video and makes the
                    // XNativeView the media view, which buildMediaView later returns unchanged.
                    if (!TextUtils.isEmpty(response.getVideoUrl())){
                        Log.i(BaiduAdapter.TAG, " BaiduAgentAd type is video");
                        final XNativeView videoView = new XNativeView(AdCoordinator.getAdManager().getApplication());
                        videoView.setNativeItem(response);
                        videoView.render();
                        // 视频静音
                        videoView.setVideoMute(true);
                        // 视频进度条
                        videoView.setShowProgress(true);
                        // 进度条前景色
                        videoView.setProgressBarColor(Color.GRAY);
                        // 进度条背景色
                        videoView.setProgressBackgroundColor(Color.BLACK);
                        // 进度条高度（单位：dp）
                        videoView.setProgressHeightInDp(1);
                        nativeParam.setMediaView(videoView);
                        nativeParam.setRenderType("video");
                        // Renders again each time the view is attached and pauses on detach, so a
                        // view that is removed and shown again is rendered anew.
                        videoView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {

                            @Override
                            public void onViewAttachedToWindow(View v) {
                                videoView.render();
                            }

                            @Override
                            public void onViewDetachedFromWindow(View v) {
                                videoView.pause();
                            }
                        });
                        videoView.setNativeVideoListener(new INativeVideoListener() {
                            @Override
                            public void onCompletion() {
                                Log.i(BaiduAdapter.TAG," BaiduAgentMsg video onCompletion");
                            }

                            @Override
                            public void onError() {
                                Log.i(BaiduAdapter.TAG," BaiduAgentMsg video onError");
                            }

                            @Override
                            public void onPause() {
                                Log.i(BaiduAdapter.TAG," BaiduAgentMsg video onPause");
                            }

                            @Override
                            public void onRenderingStart() {
                                Log.i(BaiduAdapter.TAG, " BaiduAgentMsg video onRenderingStart");
                            }

                            @Override
                            public void onResume() {
                                Log.i(BaiduAdapter.TAG," BaiduAgentMsg video onResume");
                            }
                        });
                    }
                    // Wraps the media in the inflated layout: buildMediaView supplies the video
                    // view set above or, without one, an image view for a random URL, and the
                    // shake view is centred in its own container at 240x240 px. The wrapper then
                    // replaces the media view, which is why this block must stay after the video
                    // block.
                    if (shakeView != null){
                        View view=LayoutInflater.from(AdCoordinator.getAdManager().getCurrentActivity()).inflate(R.layout.bd_native_shark_view,null);
                        RelativeLayout imageContainer=(RelativeLayout) view.findViewById(R.id.fl_mediaViewContainer);
                        View shakeViewContainer=view.findViewById(R.id.shake_view_container);
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(240,
                                240
                        );
                        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                        imageContainer.addView(buildMediaView(nativeParam));
                        ((RelativeLayout) shakeViewContainer).addView(shakeView, lp);
                        nativeParam.setMediaView(view);
                    }
                    // Ads that need an app download read "click to download", all others "click to
                    // view".
                    nativeParam.setButtonText(response.isNeedDownloadApp()? "点击下载" : "点击查看");
                    nativeParam.setViewBinder(new NativeData.ViewBinder() {
                        @Override
                        public void bindView(NativeAdHolder holder, final List<View> clickableViews, FrameLayout.LayoutParams mediaViewParames) {
                            // Runs when the host binds the ad to a holder. Removing the cache
                            // entry first means a later releaseAd no longer reports a bid loss for
                            // an ad already shown.
                            final View view = holder.getRootView();

                            nativeResponses.remove(adParam.getId());
                            Log.i(BaiduAdapter.TAG," BaiduAgentMsg 打开:"+adParam.getId());

                            // The bid win is reported here at bind time, at the price PriceUtils
                            // converts from the parsed ECPM level, not when the auction callback
                            // arrives.
                            if (adParam.isBidding()){
                                if (response!=null&&!TextUtils.isEmpty(response.getECPMLevel()))
                                response.biddingSuccess(PriceUtils.convertEcpm(Integer.valueOf(response.getECPMLevel()))+"");
                            }
                            // The same clickable views are passed both as click views and as
                            // creative views.
                            response.registerViewForInteraction(
                                    view,
                                    clickableViews,
                                    clickableViews,
                                    new NativeResponse.AdInteractionListener() {
                                        @Override
                                        public void onAdClick() {
                                            // SDK callbacks are posted to the root view's queue,
                                            // so AdParam hears click and exposure on the UI
                                            // thread.
                                            view.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    adParam.onClick();
                                                }
                                            });
                                            Log.i(BaiduAdapter.TAG," BaiduAgentMsg clicked");
                                        }
                                        @Override
                                        public void onADExposed() {
                                            Log.i(BaiduAdapter.TAG," BaiduAgentMsg onADExposed");
                                            view.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    adParam.onSelfShow();
                                                }
                                            });

                                        }

                                        @Override
                                        public void onADExposureFailed(int reason) {

                                        }

                                        @Override
                                        public void onADStatusChanged() {
                                            Log.i(BaiduAdapter.TAG," BaiduAgentMsg onADStatusChanged");
                                        }

                                        @Override
                                        public void onAdUnionClick() {
                                            view.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    adParam.onClick();
                                                }
                                            });
                                            Log.i(BaiduAdapter.TAG," BaiduAgentMsg onAdUnionClick");
                                        }
                                    });

                            // The close listener only logs; the response stays registered.
                            adParam.setCloseListener(new AdParam.CloseListener() {
                                @Override
                                public void onClose() {
                                    Logger.d(BaiduAdapter.TAG,"nativeUnifiedADData  destroy");
                                }
                            });
                        }
                    });
                    if (nativeParam.getSourceData() != null) {
                        // Bidding: a win delivers the NativeData through onNativeLoaded, a loss
                        // reports biddingFail and drops the cache entry. The parsed ECPM level is
                        // then submitted; an empty level fails the load with a message saying the
                        // ECPM is empty.
                        if (adParam.isBidding()){
                            adParam.setCallback(new AdParam.LoadCallback() {
                                @Override
                                public void onSuccess() {
                                    adParam.onNativeLoaded(nativeParam);
                                }

                                @Override
                                public void onFail() {
                                    response.biddingFail("203");
                                    nativeResponses.remove(adParam.getId());
                                }
                            });
                            if (response != null && !TextUtils.isEmpty(response.getECPMLevel())){
                                int ecpm = Integer.parseInt(response.getECPMLevel());
                                adParam.onBiddingEcpm(ecpm);
                            }else {
                                adParam.onLoadFail("","ECPM爲空");
                            }
                        }else {
                            // Non-bidding ads are delivered immediately.
                            adParam.onNativeLoaded(nativeParam);
                        }
                        Log.i(BaiduAdapter.TAG, " BaiduAgentMsg load success");
                    } else {
                        adParam.onLoadFail("", "data is null");
                        Log.i(BaiduAdapter.TAG, " BaiduAgentMsg load failed,data is null");
                    }
                }
            }

            @Override
            public void onNativeFail(int i, String s) {
                // Like onNoAd, passes the numeric code to onLoadFail as a string.
                adParam.onLoadFail(i + "", s);
                Log.i(BaiduAdapter.TAG, " BaiduAgentMsg load failed" + s);

            }

            @Override
            public void onVideoDownloadSuccess() {
                Log.i(BaiduAdapter.TAG, " BaiduAgentonVideoDownloadSuccess.");
            }

            @Override
            public void onVideoDownloadFailed() {
                Log.i(BaiduAdapter.TAG, " BaiduAgentonVideoDownloadFailed.");
            }

            @Override
            public void onLpClosed() {
                Log.i(BaiduAdapter.TAG, " BaiduAgentonLpClosed.");
            }

            @Override
            public void onNoAd(int i, String s) {
                adParam.onLoadFail(i + "", s);
                Log.i(BaiduAdapter.TAG, " BaiduAgentMsg load onNoAd" + s);
            }
        });
    }

    /**
     * Returns the existing media view, or else a GDTImageView built from one randomly chosen
     * image URL. A null or empty list falls back to the default image URL. Example: with 3 URLs,
     * nextInt(3) picks index 0, 1 or 2.
     */
    private static View buildMediaView(NativeData nativeData){
        View mediaView=nativeData.getMediaView();
        if (mediaView==null){
            List<String> imageUrls=nativeData.getImageList();
            String url;
            if (imageUrls!=null&&!imageUrls.isEmpty()){
                Random random=new Random();
                int i=random.nextInt(imageUrls.size());
                Logger.d(BaiduAdapter.TAG,"getMediaView, size:"+imageUrls.size()+", index:"+i);
                url=imageUrls.get(i);
            }else {
                url=nativeData.getImageUrl();
            }
            // Built with the CoreManager application context, not the current activity.
            GDTImageView imageView=new GDTImageView(CoreManager.instance().getApplication());
            mediaView=imageView;
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageUrl(url);
        }
        return mediaView;
    }

    /**
     * Only logs; cache cleanup happens through binding, a lost bid or releaseAd.
     */
    public void onClose(AdParam adParam) {
        Log.i(BaiduAdapter.TAG," BaiduAgentmsg close");
    }
}
