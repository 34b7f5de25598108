/*
 * Drives three native ad formats from one SDK: bottom banners, centred plaques and full-screen
 * splashes. Each request is keyed by its AdParam id. A load method puts its result into a
 * SparseArray under that id, and the matching show method takes it out, so a show must follow a
 * successful load with the same id, and each loaded plaque or splash is shown at most once.
 * Banners skip that store: NativeBannerListener shows them as soon as they load and records their
 * container in bannerLayouts for closeBanner. The showBanner flag is set by loadBanner and cleared
 * by closeBanner, and it decides whether a banner that finishes loading is still displayed.
 */
package com.ad.headline;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.norneVio.adapter.HeadlineAdapter;
import com.brilavan.ad.common.AdCoordinator;
import com.brilavan.ad.common.AdEvent;
import com.brilavan.ad.common.AdParam;
import com.brilavan.ad.nat.NativeData;
import com.brilavan.ad.nat.NativePlaqueView;
import com.brilavan.core.common.view.ViewUtils;
import com.brilavan.core.common.picture.PictureLoaderFacade;
import com.brilavan.core.common.utils.DeviceUtils;
import com.brilavan.core.common.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class HeadlineNativeAd {

    /**
     * Height handed to the plaque view; nothing in this class reassigns it, so it stays -1.
     */
    private int plaqueHeight = -1;
    /**
     * Screen width from the last showPlaque that had an activity; the plaque takes 80% of it.
     */
    private int containerWidth;
    /**
     * Plaque data loaded by loadPlaque and waiting for showPlaque, keyed by AdParam id.
     */
    private SparseArray<NativeData> plaqueDataMap = new SparseArray<>();
    /**
     * Splash ads and their first image are stored together by loadSplash once the image has
     * loaded, and showSplash reads them together.
     */
    private SparseArray<TTNativeAd> nativeAds = new SparseArray<>();
    private SparseArray<Bitmap> splashBitmaps = new SparseArray<>();
    /**
     * Read by NativeBannerListener when a banner finishes loading; if it is false, the result is
     * dropped without showing it and without an open callback.
     */
    boolean showBanner = true;
    /**
     * Containers of banners on screen, keyed by AdParam id, so closeBanner can detach them.
     */
    SparseArray<FrameLayout> bannerLayouts = new SparseArray<>();

    public void closeBanner(AdParam adParam) {

        // The close is reported first, even when no container is stored for this id.
        adParam.onCloseAd();
        FrameLayout frameLayout = bannerLayouts.get(adParam.getId());
        if(frameLayout!= null){
            frameLayout.removeAllViews();
            // After the banner view is removed from the container, the container itself is
            // detached from its parent.
            ViewUtils.removeFromParent(frameLayout);
        }
        bannerLayouts.remove(adParam.getId());
        // Clearing the flag also stops a banner that is still loading from appearing; only
        // loadBanner sets it back.
        showBanner = false;

    }

    public void loadBanner(AdParam adParam, AdEvent adEvent) {

        // Set again before the request, so a banner closed earlier does not block this one.
        showBanner = true;
        // One ad per request, with a 690 by 690 accepted image size.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adParam.getCode())
                .setAdCount(1)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(690, 690)
                .setNativeAdType(1)
                .build();
        TTAdManager ttAdManager = TTAdSdk.getAdManager();
        TTAdNative ttAdNative = ttAdManager.createAdNative(AdCoordinator.getAdManager().getApplication());
        // The listener both builds and shows the banner, so no banner data is stored here.
        ttAdNative.loadNativeAd(adSlot, new NativeBannerListener(this,adParam,adEvent));
    }

    /**
     * Loads one native ad for a plaque and keeps its data in plaqueDataMap for showPlaque; clicks
     * and the show are reported as the native banner's are.
     */
    public void loadPlaque(final AdParam adParam) {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adParam.getCode())
                .setAdCount(1)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(690, 388)
                .setNativeAdType(2)
                .build();
        TTAdSdk.getAdManager().createAdNative(AdCoordinator.getAdManager().getApplication()).loadNativeAd(adSlot, new TTAdNative.NativeAdListener() {
            @Override
            public void onError(int i, String s) {
                // The SDK's error code and message go straight to the load failure.
                adParam.onLoadFail(String.valueOf(i), s);
            }

            @Override
            public void onNativeAdLoad(List<TTNativeAd> list) {
                // Data arrival is reported before the list is checked, so an empty result gives
                // onLoadData followed by onLoadFail.
                adParam.onLoadData();
                if (list == null || list.isEmpty() || list.get(0) == null) {
                    adParam.onLoadFail("", "Plaque data is null");
                    return;
                }
                TTNativeAd ad = list.get(0);
                NativeData data = new NativeData(AdCoordinator.getAdManager().getApplication(), adParam);
                data.setSourceData(ad);
                data.setLogo(ad.getAdLogo());
                data.setTitle(ad.getTitle());
                data.setDesc(ad.getDescription());
                data.setButtonText(ad.getButtonText());
                List<String> images = new ArrayList<String>();
                // Only the URLs are copied; no image is fetched here.
                for (TTImage image : ad.getImageList()) {
                    images.add(image.getImageUrl());
                }
                data.setImageList(images);
                // This listener is never asked to show anything; the binder reads only its
                // AdParam, so the missing AdEvent is not read.
                data.setViewBinder(new BannerDataBinder(new NativeBannerListener(HeadlineNativeAd.this, adParam, null), ad));
                // A second load with the same id replaces the earlier data.
                plaqueDataMap.put(adParam.getId(), data);
                // Success is reported only after the data is stored, so a showPlaque triggered by
                // it finds the entry.
                adParam.onNativeSuccess();
            }
        });
    }

    public void completeAd(AdParam adParam) {

        // Reports an open and then a close back to back, with no view shown.
        adParam.onOpenSuccess();
        adParam.onCloseAd();
    }

    public void showPlaque(AdParam adParam, AdEvent adEvent) {

        NativeData plaqueData = plaqueDataMap.get(adParam.getId());
        // The entry is removed before any check, so a failed show also discards the loaded plaque,
        // and a new load is needed.
        plaqueDataMap.remove(adParam.getId());
        String msg = null;
        if (plaqueData != null) {
            if (adEvent != null && adEvent.getActivity() != null) {
                containerWidth = DeviceUtils.getScreenSize(adEvent.getActivity()).getWidth();
                // Example: a 1080 px wide screen gives an 864 px wide plaque.
                int width = (int) (containerWidth * 0.8);
                NativePlaqueView nativePlaqueView = new NativePlaqueView(adEvent.getActivity());
                nativePlaqueView.setAdData(plaqueData, width, plaqueHeight);
                nativePlaqueView.setClickCloseListener(new NativePlaqueView.ClickCloseListener() {});

                List<View> clickViewList = new ArrayList<View>();
                clickViewList.add(nativePlaqueView);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, plaqueHeight);
                layoutParams.gravity = Gravity.CENTER;
                // The plaque view is the only view in the click list.
                plaqueData.bindViews(nativePlaqueView, clickViewList, null);
                adEvent.addAdView(nativePlaqueView, "plaque");
            } else {
                msg = "container is null or activity is null";
            }
       } else {
            msg = "Plaque data is null";
        }
        // A failure from either branch ends up here as one open failure with an empty code.
        if (msg != null) {
            adParam.onOpenFailSimple("", msg);
        }
    }

    public void closeAd(AdParam adParam) {

        // Open success is reported only if the splash is still active; the singleton is released
        // and the close is reported either way.
        if(HeadlineNativeSplash.getInstance().isActive){
            adParam.onOpenSuccess();
        }
        HeadlineNativeSplash.getInstance().release();
        adParam.onCloseAd();
    }

    /**
     * Both the ad and its bitmap must be present to show, else the open fails. Both entries are
     * dropped afterwards whether or not anything was shown. Without an activity they are kept.
     */
    public void showSplash(AdParam adParam, AdEvent adEvent) {

        if (adEvent != null && adEvent.getActivity() != null) {
            if(nativeAds.get(adParam.getId())!= null && splashBitmaps.get(adParam.getId())!= null){
                HeadlineNativeSplash.getInstance().showNativeAd(adEvent,nativeAds.get(adParam.getId()),adParam,splashBitmaps.get(adParam.getId()));
            } else {
                adParam.onOpenFailSimple("", "Splash data is null");
            }
            nativeAds.remove(adParam.getId());
            splashBitmaps.remove(adParam.getId());
        } else {
            Logger.debug(HeadlineAdapter.TAG,"HeadlineNative  Splash open failed,"+"adContainer is null");
            adParam.onOpenFailSimple("", "adContainer is null");
        }
    }

    public void skipSplash(AdParam adParam){

        // Skipping a splash is reported as a native success, not as a close.
        adParam.onNativeSuccess();
    }

    public void loadSplash(final AdParam adParam) {

        AdSlot adSlot = null;
        boolean isPortrait = ViewUtils.isPortrait(AdCoordinator.getAdManager().getApplication());
        // The accepted image size follows the app's orientation: 1080 by 1920 in portrait, 1920 by
        // 1080 otherwise.
        if(isPortrait){
            adSlot = new AdSlot.Builder()
                    .setCodeId(adParam.getCode()) //广告位id
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(1080, 1920)
                    .build();
        }else{
            adSlot = new AdSlot.Builder()
                    .setCodeId(adParam.getCode()) //广告位id
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(1920, 1080)
                    .build();
        }

        TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(AdCoordinator.getAdManager().getApplication());
        // A feed ad is requested here, unlike the native ads for banners and plaques; it is then
        // used through the TTNativeAd type.
        ttAdNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int i, String s) {

                Logger.error(HeadlineAdapter.TAG, "HeadlineNative  load natvie splash Ad error.Msg="+ s);
                adParam.onLoadFail(String.valueOf(i), s);
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> list) {

                adParam.onLoadData();
                if (list == null || list.isEmpty() || list.get(0) == null) {
                    Logger.error(HeadlineAdapter.TAG, "HeadlineNative  Ad data is null");
                    adParam.onLoadFail("", "Ad data is null");
                    return;
                }

                Logger.debug(HeadlineAdapter.TAG,"HeadlineNative  natvie splash Ad load success");
                final TTNativeAd ad = list.get(0);
                // Only the first image is used; it must exist and have a URL, or loading fails
                // before any picture request.
                if (ad.getImageList() != null && ad.getImageList().size() > 0 ) {
                    if(ad.getImageList().get(0).getImageUrl() != null){
                        // The ad counts as loaded only once its bitmap is ready; a failed download
                        // is reported as a load failure.
                        PictureLoaderFacade.getShared().loadDefault(AdCoordinator.getAdManager().getApplication(), ad.getImageList().get(0).getImageUrl(), new PictureLoaderFacade.LoadListener() {
                            @Override
                            public void onFailure(String key, String msg) {
                                Logger.error(HeadlineAdapter.TAG, "HeadlineNative  Splash picture is null");
                                adParam.onLoadFail("", "Splash picture load failed");
                            }

                            @Override
                            public void onSuccess(String key, Bitmap bitmap) {
                                // The request_id extra is attached only when the SDK's extra info
                                // holds a non-empty one.
                                if(ad!=null && ad.getMediaExtraInfo()!= null && !TextUtils.isEmpty((String) ad.getMediaExtraInfo().get("request_id"))){
                                    adParam.putExtra("request_id", (String) ad.getMediaExtraInfo().get("request_id"));
                                }
                                adParam.onNativeSuccess();
                                // Storing both under one id pairs the ad with its picture for
                                // showSplash.
                                nativeAds.put(adParam.getId(), ad);
                                splashBitmaps.put(adParam.getId(), bitmap);
                            }
                        });
                    }else{
                        adParam.onLoadFail("", "Image Url is null");
                    }
                }else{
                    adParam.onLoadFail("", "Image Url is null");
                }
            }
        });

    }
}
