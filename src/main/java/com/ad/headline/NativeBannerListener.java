/*
 * Receives the SDK's result for a banner request made by HeadlineNativeAd.loadBanner, and also
 * carries the AdParam for plaque and dislike callbacks. For a valid ad it fills NativeData, picks
 * an icon URL, and wires a BannerDataBinder for click and show reporting and a dislike dialog
 * behind the close button. It then places the banner in a bottom container, either through the
 * AdEvent or directly into the current activity's content view. The owner's showBanner flag and
 * bannerLayouts map are the state it shares with HeadlineNativeAd.
 */
package com.ad.headline;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.norneVio.adapter.HeadlineAdapter;
import com.brilavan.ad.common.AdCoordinator;
import com.brilavan.ad.common.AdEvent;
import com.brilavan.ad.common.AdParam;
import com.brilavan.ad.nat.NativeData;
import com.brilavan.ad.nat.NativeBannerView;
import com.brilavan.core.common.display.DensityUtils;
import com.brilavan.core.common.utils.Logger;

import java.util.Collections;
import java.util.List;

/**
 * Handles one banner request. It turns the first returned ad into NativeData and, if the owner
 * still allows banners, shows it as a bottom banner whose container is recorded by ad id.
 */
class NativeBannerListener implements TTAdNative.NativeAdListener{

    /**
     * Supplies the showBanner flag and the bannerLayouts map, and closes the banner when a dislike
     * reason is chosen.
     */
    final HeadlineNativeAd owner;

    final AdParam adParam;

    /**
     * May be null: loadPlaque passes none, and a banner without one is added to the current
     * activity directly.
     */
    final AdEvent adEvent;

    NativeBannerListener(HeadlineNativeAd owner, AdParam adParam, AdEvent adEvent){
        this.owner = owner;
        this.adParam = adParam;
        this.adEvent = adEvent;
    }

    @Override
    public void onError(int i, String s) {

        // A failed request is reported as an open failure with the SDK's code and message.
        adParam.onOpenFailSimple(String.valueOf(i), s);
        Logger.error(HeadlineAdapter.TAG,"HeadlineNative  Native banner load failed,errorCode="+i+",errorMsg="+s);
    }

    @Override
    public void onNativeAdLoad(List<TTNativeAd> list) {

        adParam.onLoadData();
        if (list != null && list.size() > 0 && list.get(0) != null) {
            TTNativeAd ad = list.get(0);
            // The request_id from the SDK's extra info is copied only when it is present and
            // non-empty.
            if(ad!=null && ad.getMediaExtraInfo()!= null && !TextUtils.isEmpty((String) ad.getMediaExtraInfo().get("request_id"))){
                adParam.putExtra("request_id", (String) ad.getMediaExtraInfo().get("request_id"));
                Logger.info(HeadlineAdapter.TAG,"HeadlineExpress 请求成功3"+((String) ad.getMediaExtraInfo().get("request_id")));
            }
            NativeData data = new NativeData(AdCoordinator.getAdManager().getApplication(), adParam);
            data.setSourceData(ad);
            data.setLogo(ad.getAdLogo());
            data.setTitle(ad.getTitle());
            data.setDesc(ad.getDescription());
            data.setButtonText(ad.getButtonText());
            // The icon URL is preferred, then the first image's URL; with neither, the banner is
            // reported as an open failure and dropped.
            if (ad.getIcon() != null && ad.getIcon().getImageUrl() != null) {
                data.setIconUrl(ad.getIcon().getImageUrl());
            } else if (ad.getImageList() != null && ad.getImageList().size() > 0 && ad.getImageList().get(0) != null) {
                data.setIconUrl(ad.getImageList().get(0).getImageUrl());
            } else {
                adParam.onOpenFailSimple("", "Native banner icon url is empty");
                Logger.error(HeadlineAdapter.TAG, "HeadlineNative  Native banner icon url is empty");
                return;
            }
            data.setViewBinder(new BannerDataBinder(this, ad));

            // If closeBanner ran while the request was pending, the flag is false and the loaded
            // ad is discarded with no further callback.
            if(owner.showBanner){
                final NativeBannerView nativeBannerView = new NativeBannerView(AdCoordinator.getAdManager().getApplication());
                nativeBannerView.setAdData(data, false, true);
                // The banner view is its own sole click area.
                data.bindViews(nativeBannerView, Collections.<View>singletonList(nativeBannerView), null);
                //添加 dislike 回调
                final TTAdDislike dislike = ad.getDislikeDialog(adEvent.getActivity());
                dislike.setDislikeInteractionCallback(new DislikeListener(this));
                // The close button does not remove the banner itself; it opens the dislike dialog,
                // and only a chosen reason closes the banner through DislikeListener.
                nativeBannerView.setClickCloseListener(new NativeBannerView.ClickCloseListener(){
                    @Override
                    public void onClickClose(View view, NativeData nativeData) {
                        dislike.showDislikeDialog();
                    }
                });
                FrameLayout container = new FrameLayout(AdCoordinator.getAdManager().getApplication());
                // The banner is 50 dp tall across the full width, pinned to the bottom of its
                // container.
                FrameLayout.LayoutParams bannerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        DensityUtils.dp2px(AdCoordinator.getAdManager().getApplication(),50.0f));
                bannerParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                container.addView(nativeBannerView, bannerParams);

                if(adEvent!=null){
                    adEvent.addAdView(container, "natBanner");
                }else{
                    // Without an AdEvent, the container is wrapped to its content's height at the
                    // bottom of the current activity's content view.
                    FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    containerParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                    AdCoordinator.getAdManager().getCurrentActivity().addContentView(container, containerParams);
                    Logger.error(HeadlineAdapter.TAG,"HeadlineNative  container is null ");
                }

                // Recorded so closeBanner can find and detach the container by this request's id;
                // a later banner with the same id overwrites the entry.
                owner.bannerLayouts.put(adParam.getId(),container);
                adParam.onOpenSuccess();
            }
        } else {
            adParam.onOpenFailSimple("", "Native banner load failed,data return empty");
            Logger.error(HeadlineAdapter.TAG,"HeadlineNative  Native banner load failed,data return empty");
        }
    }
}
