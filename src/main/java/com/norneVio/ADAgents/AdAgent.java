/*
 * Connects one ad SDK's icon, interstitial, interstitial-video, reward-video, banner and native
 * ads to the app's AdParam items, keyed by each item's id. Load methods create a new SDK object
 * per request and store it in the SparseArray for its kind; icons are stored only once loaded, and
 * the others are dropped again if the load fails. The matching show method removes the stored
 * object, so one load serves at most one show. SDK callbacks become AdParam reports such as
 * onNativeSuccess, onOpenSuccess, onOpenFailSimple, onClick and onCloseAd. Banners load at show
 * time, and native loads are handed to NativeLoadHandler.
 */
package com.norneVio.ADAgents;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qapp.appunion.sdk.R;
import com.qapp.appunion.sdk.newapi.MediaView;
import com.qapp.appunion.sdk.newapi.NativeAd;
import com.qapp.appunion.sdk.newapi.NativeData;
import com.qapp.appunion.sdk.newapi.NativeLikeData;
import com.qapp.appunion.sdk.newapi.banner.BannerAd;
import com.qapp.appunion.sdk.newapi.dialog.MiniVideoDialog;
import com.qapp.appunion.sdk.newapi.icon.IconAd;
import com.qapp.appunion.sdk.newapi.plaque.Interstitial;
import com.qapp.appunion.sdk.newapi.plaque.InterstitialVideo;
import com.qapp.appunion.sdk.newapi.video.RewardVideo;
import com.brilavan.ad.common.ADManager;
import com.brilavan.ad.common.AdCoordinator;
import com.brilavan.ad.common.AdEvent;
import com.brilavan.ad.common.AdParam;
import com.brilavan.core.common.view.ViewUtils;
import com.brilavan.core.kinetic.common.param.Utils;
import com.brilavan.core.kinetic.manager.CoreManager;

import java.util.List;

public class AdAgent {
    /**
     * Ads waiting for a show, with each SparseArray keyed by AdParam.getId(); a later load under
     * the same id replaces the earlier entry.
     */
    private SparseArray<Interstitial> interstitials = new SparseArray<>();
    private SparseArray<InterstitialVideo> interstitialVideos = new SparseArray<>();
    /**
     * Holds the raw SDK icon view after loadIcon succeeds, and the FrameLayout wrapper once
     * showIcon has placed it.
     */
    private SparseArray<View> iconViews = new SparseArray<>();
    private SparseArray<IconAd> icons = new SparseArray<>();
    /**
     * Banner views added by showBanner, kept so that closeBanner can detach them.
     */
    private SparseArray<View> bannerViews = new SparseArray<>();
    private SparseArray<RewardVideo> rewardVideos = new SparseArray<>();

    /**
     * Built on the first mini-video click and reused for later ones.
     */
    private MiniVideoDialog miniVideoDialog;
    /**
     * Shared by the reward-video flow: cleared when a show starts, set by onVideoFinished, and
     * read in onAdClose to choose between an open success and a failure.
     */
    private boolean videoFinished = false;

    public void onInit() {

    }

    /**
     * Places a preloaded icon view into the container, using the size and position from the item's
     * params, and reports onOpenSuccess or onOpenFailSimple. The open fails when there is no
     * container or activity, or when no view is stored under the id.
     */
    public void showIcon(final AdParam adParam, final AdEvent adContainer) {
        IconAd iconAd = icons.get(adParam.getId());
        if (iconAd != null) {
            iconAd.setPostionName(adParam.getPositionName());
        }
        Log.i("VigameNewAgent", "open icon" + adParam.getType() + ",id" + adParam.getId());

        if (adContainer != null && adContainer.getActivity() != null) {
            View view = iconViews.get(adParam.getId());
            MediaView mediaView = null;
            if (view != null) {
                // The view's tag is cast to MediaView; a null tag skips the media setup, and a tag
                // of another type throws ClassCastException.
                mediaView = (MediaView) view.getTag();
                if (mediaView != null) {
                    mediaView.prepare();
                    mediaView.setVoiceOpen(false);
                }
                // Width, height, x and y are each used only when their param is non-empty, and
                // parseInt throws on non-numeric text. Example: width "120", height "", x "10", y
                // "" gives a 120-wide, WRAP_CONTENT-high box with left margin 10 and top margin
                // -2.
                int width = FrameLayout.LayoutParams.WRAP_CONTENT;
                String width_str = adParam.getParam("width");
                if (width_str.length() > 0) {
                    width = Integer.parseInt(width_str);
                }
                int height = FrameLayout.LayoutParams.WRAP_CONTENT;
                String height_str = adParam.getParam("height");
                if (height_str.length() > 0) {
                    height = Integer.parseInt(height_str);
                }

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
                // x and y default to -2 when their params are empty.
                int x = -2;
                String x_str = adParam.getParam("x");
                if (x_str.length() > 0) {
                    x = Integer.parseInt(x_str);
                }
                int y = -2;
                String y_str = adParam.getParam("y");
                if (y_str.length() > 0) {
                    y = Integer.parseInt(y_str);
                }
                // x and y become the view's left and top margins inside the wrapper FrameLayout.
                params.setMargins(x, y, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                Log.i("VigameNewAgent", "open " + adParam.getType() + " ,x=" + x + ",y=" + y + ",width=" + width + ",height=" + height);

                FrameLayout viewGroup = new FrameLayout(AdCoordinator.getAdManager().getApplication());
                // Only the position names "chouj" and "mini_video" give the view a fixed id; any
                // other name leaves its id unchanged.
                String positionName = Utils.getValueSafely(adParam.getParams(), "positionName");
                if (!TextUtils.isEmpty(positionName)) {
                    if ("chouj".equals(positionName)) {
                        view.setId(com.norneVio.Vigame.R.id.dn_id_icon_chouj);
                    } else if ("mini_video".equals(positionName)) {
                        view.setId(com.norneVio.Vigame.R.id.dn_id_icon_mini_video);
                    }
                }
                // The view is detached from any earlier parent first, because a view that still
                // has a parent cannot be added to another ViewGroup.
                ViewUtils.removeFromParent(view);
                viewGroup.addView(view, params);
                // The wrapper replaces the raw view under this id, so closeIcon removes the
                // wrapper from its parent. A second showIcon without a reload takes the shown
                // wrapper off the screen and wraps it again.
                iconViews.put(adParam.getId(), viewGroup);
                adContainer.addAdView(viewGroup, "icon");
                adParam.onOpenSuccess();
                // The media view is muted again after the wrapper has been attached to the
                // container.
                if (mediaView != null) {
                    mediaView.setVoiceOpen(false);
                }
            } else {
                Log.i("VigameNewAgent", "open " + adParam.getType() + " failed," + adParam.getType() + " view is null,id" + adParam.getId());
                adParam.onOpenFailSimple("", adParam.getType() + " view is null");
            }
            return;
        }
        Log.i("VigameNewAgent", adParam.getType() + "ADContainer is null");
        adParam.onOpenFailSimple("", "ADContainer is null");
    }

    // 展示小视频弹窗
    void showMiniVideo(NativeData nativeData, NativeLikeData likeData) {
        // Opens the mini-video dialog for a clicked item, together with its related list from
        // likeData, and flags the icon dialog as open in ADManager until the dialog is dismissed.
        // The dialog is built on CoreManager's activity at the time of first use.
        if (miniVideoDialog == null) {
            miniVideoDialog = new MiniVideoDialog(CoreManager.instance().getActivity(), R.style.APINativeDialog);
        }
        // The dismiss listener is replaced on each call, so a dismissal clears the likeData passed
        // in the latest call.
        miniVideoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                likeData.setLoadLike(false);
                ADManager.getInstance().setIconDialog(false);
            }
        });
        miniVideoDialog.show();
        List<NativeData> nativeList = likeData.getLikeDataList();
        miniVideoDialog.setData(nativeData, nativeList, false);
        ADManager.getInstance().setIconDialog(true);
    }

    /**
     * Removes the icon entry and detaches the stored view (the wrapper, once showIcon has run),
     * then reports onCloseAd even when no view was stored.
     */
    public void closeIcon(AdParam adParam) {
        Log.i("VigameNewAgent", "Close " + adParam.getType() + ",id" + adParam.getId());
        View viewGroup = iconViews.get(adParam.getId());
        if (viewGroup != null) {
            // With the entry gone, a later showIcon for this id fails with "view is null" until
            // loadIcon succeeds again.
            iconViews.remove(adParam.getId());
            if (viewGroup.getParent() != null) {
                ((ViewGroup) viewGroup.getParent()).removeView(viewGroup);
            }
        }
        adParam.onCloseAd();
    }

    /**
     * Media view of the most recently shown native ad, written by NativeInteractionHandler.onShow.
     */
    MediaView mediaView;
    /**
     * Loads one icon ad; only a successful load stores the IconAd and its view under the item id
     * for showIcon.
     */
    public void loadIcon(final AdParam adParam) {
        Log.i("VigameNewAgent", "load" + adParam.getType() + ",id" + adParam.getId() + ",postionName: " + adParam.getPositionName());

        final IconAd iconAd = new IconAd(AdCoordinator.getAdManager().getApplication(), adParam.getCode());
        iconAd.loadAd(new IconAd.IconListener() {
            @Override
            public void onAdLoadFail(String errorMsg) {
                adParam.onLoadFail("", errorMsg);
                // A failed load also drops any icon and view kept from an earlier load under the
                // same id.
                icons.remove(adParam.getId());
                iconViews.remove(adParam.getId());
                Log.i("VigameNewAgent", adParam.getType() + " load failed:" + errorMsg);
            }

            @Override
            public void onAdLoaded(View view) {
                adParam.onNativeSuccess();
                icons.put(adParam.getId(), iconAd);
                iconViews.put(adParam.getId(), view);
                Log.i("VigameNewAgent", adParam.getType() + " load success,id" + adParam.getId());
            }

            @Override
            public void onAdShow() {
                adParam.onOpenSuccess();
                Log.i("VigameNewAgent", adParam.getType() + " onAdShow,id" + adParam.getId());

            }

            @Override
            public void onAdClicked(NativeData nativeData) {
                adParam.onClick();
                // A click opens the mini-video dialog only when the render type is "miniVideo" and
                // the type is 1, and it passes along the icon's related-item data.
                if (nativeData.getRenderType().equals("miniVideo") && nativeData.getType() == 1) {
                    showMiniVideo(nativeData, iconAd.getNativeLikeData());
                }
                Log.i("VigameNewAgent", adParam.getType() + " onAdClicked,id" + adParam.getId());
            }

            @Override
            public void onAdError() {
                Log.i("VigameNewAgent", adParam.getType() + " onAdError,id" + adParam.getId());
            }
        });
    }

    /**
     * Native messages keep no state here, so closing one only reports onCloseAd.
     */
    public void closeMessage(AdParam adParam) {
        Log.i("VigameNewAgent", "Msg CloseMsg");
        adParam.onCloseAd();
    }

    // 加载插屏广告
    public void loadInterstitial(final AdParam adParam) {
        final Interstitial interstitial = new Interstitial(AdCoordinator.getAdManager().getApplication(), adParam.getCode());
        interstitial.loadAd(new Interstitial.InterstitialLoadListener() {
            @Override
            public void onAdLoaded() {
                Log.i("VigameNewAgent", "Plaque load success");
                // onLoadData fires before onNativeSuccess, matching the interstitial video flow.
                adParam.onLoadData();
                adParam.onNativeSuccess();
            }

            @Override
            public void onAdLoadFail(String errorMsg) {
                Log.i("VigameNewAgent", "Plaque load failed,errorMsg:" + errorMsg);
                adParam.onLoadFail("", errorMsg);
                interstitials.remove(adParam.getId());
            }

        });
        // The interstitial is stored under the id after loadAd is called, and onAdLoadFail removes
        // it again.
        interstitials.put(adParam.getId(), interstitial);
    }

    // 加载原生广告
    public void loadNative(AdParam adParam) {
        // Native ads are not stored here: NativeLikeData loads from the same NativeAd, and both go
        // to a NativeLoadHandler that reports the result to the item.
        NativeAd nativeAd = new NativeAd(AdCoordinator.getAdManager().getApplication(), adParam.getCode());
        NativeLikeData likeData = new NativeLikeData();
        likeData.loadAd(nativeAd);
        nativeAd.loadAd(1, new NativeLoadHandler(this, adParam, likeData));
    }

    /**
     * Passes a load success to the item as onNativeSuccess.
     */
    public void reportLoaded(AdParam adParam) {
        adParam.onNativeSuccess();
    }

    // 加载视频广告
    public void loadRewardVideo(final AdParam adParam) {
        // Starts loading a reward video and reports onNativeSuccess or onLoadFail.
        RewardVideo videoAd = new RewardVideo(AdCoordinator.getAdManager().getApplication(), adParam.getCode());
        // Stored before loadAd is called, so the failure callback removes an entry that already
        // exists; showRewardVideo later takes it out.
        rewardVideos.put(adParam.getId(), videoAd);
        videoAd.loadAd(new RewardVideo.RewardVideoListener() {
            @Override
            public void onAdLoaded() {
                Log.i("VigameNewAgent", "RewardVideo loaded");
                adParam.onNativeSuccess();
            }

            @Override
            public void onAdLoadFail(String errorMsg) {
                adParam.onLoadFail("", errorMsg);
                Log.i("VigameNewAgent", "RewardVideo load failed,errorMsg=" + errorMsg);
                rewardVideos.remove(adParam.getId());
            }
        });
    }

    // 加载插屏视频广告
    public void loadInterstitialVideo(AdParam adParam) {
        // Loads an interstitial video in the same pattern as a reward video: stored before loadAd
        // and removed on failure.
        InterstitialVideo interstitialVideo = new InterstitialVideo(AdCoordinator.getAdManager().getApplication(), adParam.getCode());
        interstitialVideos.put(adParam.getId(), interstitialVideo);
        interstitialVideo.loadAd(new InterstitialVideo.InterstitialVideoLoadListener() {
            @Override
            public void onAdLoaded() {
                Log.i("VigameNewAgent", "PlaqueVideo load success");
                adParam.onLoadData();
                adParam.onNativeSuccess();
            }

            @Override
            public void onAdLoadFail(String errorMsg) {
                Log.i("VigameNewAgent", "PlaqueVideo load failed,errorMsg:" + errorMsg);
                adParam.onLoadFail("", errorMsg);
                interstitialVideos.remove(adParam.getId());
            }
        });
    }

    // 显示横幅广告
    public void showBanner(final AdParam adParam, final AdEvent adContainer) {
        // Banners are not preloaded: each show creates and loads a new BannerAd and adds its view
        // when the view arrives.
        if (adContainer != null && adContainer.getActivity() != null) {
            BannerAd bannerAd = new BannerAd(AdCoordinator.getAdManager().getApplication(), adParam.getCode());
            bannerAd.setPostionName(adParam.getPositionName());
            bannerAd.loadAd(new BannerAd.BannerListener() {
                @Override
                public void onBannerLoaded(View view) {
                    // A banner that arrives after its item was closed or discarded is not shown.
                    if ((adParam.getStatus() == AdParam.STATUS_CLOSED) || (adParam.getStatus() == AdParam.STATUS_DISCARDED)) {
                        adParam.onOpenFailSimple("", "");
                    } else {
                        adContainer.addAdView(view, "banner");
                        adParam.onOpenSuccess();
                        // The fixed id marks the banner view within the container, and the stored
                        // view lets closeBanner detach it.
                        view.setId(com.norneVio.Vigame.R.id.dn_id_banner);
                        bannerViews.put(adParam.getId(), view);
                        Log.i("VigameNewAgent", "Banner open success");
                    }
                }

                @Override
                public void onBannerShow() {
                    adParam.onSelfShow();
                    adParam.onOpenSuccess();
                    Log.i("VigameNewAgent", "Banner show");
                }

                @Override
                public void onBannerClose() {
                    // A close from the SDK goes through closeBanner, so the item gets onCloseAd
                    // and the view is detached, just as with a close from the app.
                    closeBanner(adParam);
                    Log.i("VigameNewAgent", "Banner closed");
                }

                @Override
                public void onBannerClicked() {
                    adParam.onClick();
                    Log.i("VigameNewAgent", "Banner clicked");
                }

                @Override
                public void onBannerLoadFail(String errorMsg) {
                    adParam.onOpenFailSimple("", errorMsg);
                    Log.i("VigameNewAgent", "Banner open Failed,errorMsg:" + errorMsg);
                }
            });
            return;
        }
        Log.i("VigameNewAgent", "Banner ADContainer is null");
        adParam.onOpenFailSimple("", "ADContainer is null");
    }

    // 显示不支持的广告类型
    public void showUnsupported(AdParam adParam, AdEvent adContainer) {
        // Always fails the open, with the same message it logs.
        Log.i("VigameNewAgent", "不支持在模块里面展示");
        adParam.onOpenFailSimple("", "不支持在模块里面展示");
    }

    // 显示插屏广告
    public void showInterstitial(final AdParam adParam, AdEvent adContainer) {
        Log.i("VigameNewAgent", "openInterstitial");
        Interstitial interstitial = interstitials.get(adParam.getId());
        // The entry is removed before the container is checked, so every open attempt uses up the
        // loaded interstitial, including one that fails because the container is missing.
        interstitials.remove(adParam.getId());
        if (adContainer != null && adContainer.getActivity() != null) {
            if (interstitial != null) {
                interstitial.setPostionName(adParam.getPositionName());
                interstitial.showAd(adContainer.getActivity(), new Interstitial.InterstitialOpenListener() {
                    @Override
                    public void onAdShow() {
                        adParam.onSelfShow();
                        Log.i("VigameNewAgent", "Plaque onAdShow");
                    }

                    @Override
                    public void onAdError() {
                        adParam.onOpenFailSimple("", "");
                        Log.i("VigameNewAgent", "Plaque onAdError");
                    }

                    @Override
                    public void onAdClicked() {
                        adParam.onClick();
                        Log.i("VigameNewAgent", "Plaque onAdClicked");
                    }

                    @Override
                    public void onAdClose() {
                        // The open counts as a success only when the interstitial closes; the show
                        // itself reports only onSelfShow.
                        adParam.onOpenSuccess();
                        adParam.onCloseAd();
                        Log.i("VigameNewAgent", "Plaque onAdClose");
                    }
                });
            } else {
                adParam.onOpenFailSimple("", "interstitial is null");
            }
            return;
        }
        Log.i("VigameNewAgent", "Interstitial ADContainer is null");
        adParam.onOpenFailSimple("", "ADContainer is null");
    }

    // 显示视频广告
    public void showRewardVideo(final AdParam adParam, AdEvent adContainer) {
        // The stored video is used up by this call whether or not it is shown, as with
        // interstitials.
        RewardVideo rewardVideo = rewardVideos.get(adParam.getId());
        rewardVideos.remove(adParam.getId());
        // Reset before showing, so that a finish from an earlier video does not count for this
        // one.
        videoFinished = false;
        // With no loaded video, the open fails.
        if (rewardVideo != null) {
            rewardVideo.setPostionName(adParam.getPositionName());
            rewardVideo.showAd(new RewardVideo.RewardVideoOpenListener() {

                @Override
                public void onVideoShow() {
                    Log.i("VigameNewAgent", "RewardVideo onVideoShow");
                    adParam.onSelfShow();
                }

                @Override
                public void onVideoStart() {
                    Log.i("VigameNewAgent", "RewardVideo onVideoStart");
                }

                @Override
                public void onVideoPause() {
                }

                @Override
                public void onVideoError() {
                    Log.i("VigameNewAgent", "RewardVideo onVideoError");
                }

                @Override
                public void onVideoFinished() {
                    Log.i("VigameNewAgent", "RewardVideo onVideoFinished");
                    videoFinished = true;
                    adParam.onReward();
                }

                @Override
                public void onAdClicked() {
                    Log.i("VigameNewAgent", "RewardVideo onAdClicked");
                    adParam.onClick();
                }

                @Override
                public void onAdClose() {
                    Log.i("VigameNewAgent", "RewardVideo onAdClose");
                    // The reward is granted in onVideoFinished. A close that comes before that
                    // finish is reported as a failed open with "Video is not complete", and
                    // onCloseAd follows in both cases.
                    if (videoFinished) {
                        adParam.onOpenSuccess();
                    } else {
                        adParam.onOpenFailSimple("", "Video is not complete");
                    }
                    adParam.onCloseAd();
                }

            });

        } else {
            adParam.onOpenFailSimple("", "rewardVideo is null");
        }
    }

    // 显示插屏视频广告
    public void showInterstitialVideo(final AdParam adParam, AdEvent adContainer) {
        InterstitialVideo interstitialVideo = interstitialVideos.get(adParam.getId());
        // Removed before any check, so the video is used up even when the container is missing.
        interstitialVideos.remove(adParam.getId());
        if (interstitialVideo != null) {
            interstitialVideo.setPostionName(adParam.getPositionName());
        }
        if (adContainer != null && adContainer.getActivity() != null) {
            // A missing video fails the open, as in showInterstitial.
            if (interstitialVideo != null) {
                interstitialVideo.showInterstitial(new InterstitialVideo.InterstitialVideoOpenListener() {
                    @Override
                    public void onAdShow() {
                        Log.i("VigameNewAgent", "PlaqueVideo onAdShow");
                        adParam.onSelfShow();
                    }

                    @Override
                    public void onAdError() {
                        Log.i("VigameNewAgent", "PlaqueVideo onAdError");
                        // An error both fails the open, with code "0", and closes the item.
                        adParam.onOpenFailSimple("0", "PlaqueVideo onAdError");
                        adParam.onCloseAd();
                    }

                    @Override
                    public void onAdClicked() {
                        Log.i("VigameNewAgent", "PlaqueVideo onAdClicked");
                        adParam.onClick();
                    }

                    @Override
                    public void onAdClose() {
                        Log.i("VigameNewAgent", "PlaqueVideo onAdClose");
                        adParam.onOpenSuccess();
                        adParam.onCloseAd();
                    }

                });
            } else {
                adParam.onOpenFailSimple("", "interstitialVideo is null");
            }
            return;
        }
        Log.i("VigameNewAgent", "VideoInterstitial ADContainer is null");
        adParam.onOpenFailSimple("", "ADContainer is null");
    }

    /**
     * Reports onCloseAd first, then detaches the stored banner view and drops its entry; the app
     * calls this, and so does the banner's own close callback.
     */
    public void closeBanner(AdParam adParam) {
        Log.i("VigameNewAgent", "closeBanner");
        adParam.onCloseAd();
        ViewUtils.removeFromParent(bannerViews.get(adParam.getId()));
        bannerViews.remove(adParam.getId());
    }

}
