package com.ad.headline;

import android.app.Activity;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.norneVio.adapter.HeadlineAdapter;
import com.brilavan.ad.common.AdCoordinator;
import com.brilavan.ad.common.AdEvent;
import com.brilavan.ad.common.AdParam;
import com.brilavan.core.common.view.ViewUtils;
import com.brilavan.core.common.utils.Logger;
import com.brilavan.core.kinetic.adconfig.VigameConfig;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import lib.price.json.utils.PriceUtils;

/**
 * Keeps the shown banner views and pending bid ads keyed by AdParam id. Entries are removed on
 * close, on release, or on a lost bid.
 */
public class HeadlineBannerManager extends AdBannerBase {
    private SparseArray<View> bannerViews = new SparseArray<>();
    private SparseArray<TTNativeExpressAd> bidAds = new SparseArray<>();
    /**
     * Counts bidding requests between prime-rit requests while the drop count is positive.
     */
    private int dropCounter;
    /**
     * Set once from the first drop_flag request's code and reused for every later request.
     */
    private String primeRit;

    /**
     * Divides by density. For example, 1080 at density 3 gives 1080 / 3 + 0.5 = 360.5, truncated
     * to 360.
     */
    public static int pxToDp(float pxValue) {
        final float scale = AdCoordinator.getAdManager().getCurrentActivity().getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    private void bindAdListener(TTNativeExpressAd ad, AdParam adParam, AdEvent adEvent) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                Logger.d(HeadlineAdapter.TAG,"HeadlineExpress      bindAdListener   onAdClicked ---  type = "+type);
                adParam.onClick();
            }
            @Override
            public void onAdShow(View view, int type) {
                Logger.d(HeadlineAdapter.TAG,"HeadlineExpress      bindAdListener   onAdShow ---  type = "+type);
                adParam.onSelfShow();
            }
            @Override
            public void onRenderFail(View view, String msg, int code) {
                Logger.d(HeadlineAdapter.TAG, "HeadlineExpress      bindAdListener   onRenderFail ---  code = " + code+"  msg = "+msg);
                adParam.onOpenFailSimple(String.valueOf(code),msg);
            }
            @Override
            public void onRenderSuccess(View view, float width, float height) {
                Logger.d(HeadlineAdapter.TAG, "HeadlineExpress      bindAdListener   onRenderSuccess ---  v = " + width+"  v1 = "+height);
                // A banner closed before rendering finished is not attached.
                if(adParam.getStatus()==AdParam.STATUS_CLOSED){
                    return;
                }
                Activity activity = AdCoordinator.getAdManager().getCurrentActivity();
                Logger.d(HeadlineAdapter.TAG, "HeadlineExpress      getCurrentActivity = "+activity.toString()+" -- name:"+activity.getClass().getName());
                // When another ad is showing, the rendered view is dropped and reported as an open
                // failure.
                if (!AdCoordinator.getAdManager().isAdShowing()) {
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.BOTTOM|Gravity.CENTER;
                    view.setId(R.id.dn_id_banner);
                    final ViewGroup adContainer = new FrameLayout(AdCoordinator.getAdManager().getCurrentActivity());
                    if (adEvent != null) {
                        // 方向值为0时使用横屏容器
                        if (VigameConfig.getInstance().getOrientation() == 0) {
                            adContainer.addView(view,params);
                            adEvent.addAdView(adContainer, "banner");
                        } else {
                            adEvent.addAdView(view, "banner");
                        }
                    } else {
                        AdCoordinator.getAdManager().getCurrentActivity().addContentView(view, params);
                    }
                    adParam.onOpenSuccess();
                    // Stored so that closeBanner can remove the view later.
                    bannerViews.put(adParam.getId(),view);
                } else {
                    adParam.onOpenFailSimple("", " current activity is changed");
                    Logger.d(HeadlineAdapter.TAG, "HeadlineExpress      onRenderSuccess , current activity is changed ");
                }
            }
        });


        // Dereferences adEvent, so bindAdListener needs a non-null adEvent even though the render
        // path above checks for null.
        ad.setDislikeCallback(adEvent.getActivity(), new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onCancel() {
                Logger.d(HeadlineAdapter.TAG,"HeadlineExpress      setDislikeCallback   onCancel --- ");
            }

            @Override
            public void onSelected(int position, String value, boolean enforce) {
                // Choosing a dislike reason closes the banner and clears its stored entries.
                closeBanner(adParam);
                Logger.d(HeadlineAdapter.TAG,"HeadlineExpress      setDislikeCallback   onSelected ---  value = " + value);
            }

            @Override
            public void onShow() {
                adParam.onSelfShow();
            }
        });
    }

    /**
     * Bidding load: fetches one express banner, records its price, and keeps it in bidAds until it
     * is shown, lost or released.
     */
    private void requestBannerAd(AdParam adParam) {
        Activity activity = AdCoordinator.getAdManager().getCurrentActivity();
        Logger.d(HeadlineAdapter.TAG,"HeadlineExpress      openBanner --- " + adParam.getCode());
        int orientation = VigameConfig.getInstance().getOrientation();
        int screenWidth;//广告宽度

        Point screenSize = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(screenSize);
        Logger.d(HeadlineAdapter.TAG,"HeadlineExpress  screenSize.x"+screenSize.x);
        if (orientation == 0) {
            int screenHeight;//广告高度
            // In orientation 0 the width is 13/32 of the screen. For example, 1920 * 13 / 32 =
            // 780.
            screenWidth = screenSize.x * 13 / 32; //横屏时取屏幕宽度的13/32
            screenHeight = Math.round((screenSize.x / 6.4f) / 2f);
            //展示横屏bannerr
            Logger.d(HeadlineAdapter.TAG,"HeadlineExpress      展示横屏banner");
        } else {
            //展示竖屏bannerr
            Logger.d(HeadlineAdapter.TAG,"HeadlineExpress      展示竖屏banner");
            screenWidth = screenSize.x;
            int screenHeight = Math.round((screenWidth / 6.4f));
        }
        Logger.d(HeadlineAdapter.TAG,"HeadlineExpress      screenWidth1 = "+screenWidth);
        // Converts with pxToDp. For example, 780 at density 3 gives 260.
        screenWidth =   pxToDp(screenWidth);
        Logger.d(HeadlineAdapter.TAG,"HeadlineExpress      screenWidth2 = "+screenWidth);
        AdSlot.Builder builder = new AdSlot.Builder()
                .setCodeId(adParam.getCode()) //广告位id
                .setSupportDeepLink(true)
                .setAdCount(1) //请求一条广告
                .setExpressViewAcceptedSize(screenWidth, 55) //期望模板广告view的size,单位dp
                .setImageAcceptedSize(640, 100)



                .setAdLoadType(TTAdLoadType.PRELOAD)
                ;

        // strategy_extra must be JSON with drop_flag. A missing drop_count is treated as 0.
        String extra = adParam.getParam("strategy_extra");
        if (!TextUtils.isEmpty(extra)) {
            try {
                JSONObject extraObj = new JSONObject(extra);
                int dropFlag = extraObj.getInt("drop_flag");
                int dropCount = 0;
                try {
                    dropCount = extraObj.getInt("drop_count");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (dropFlag == 1) {
                    if(primeRit ==null){
                        primeRit = adParam.getCode();
                    }
                    // With drop_count N, N-1 requests pass unchanged and every Nth one sets prime
                    // rit and load sequence. For example, with N = 3, the counter goes 0 to 1, 1
                    // to 2, then resets on the third request.
                    if(dropCount != 0 && adParam.isBidding()){
                        if(dropCounter+1<dropCount){
                            dropCounter+=1;
                        }else {
                            dropCounter = 0;
                            if(adParam.isBidding())Logger.d(HeadlineAdapter.TAG,adParam.getPositionName()+"-bid---------------"+dropCount);
                            builder.setPrimeRit(primeRit);
                            // Needs a numeric sessionId value; any other is caught below.
                            builder.setAdloadSeq(Integer.valueOf(adParam.getParam("sessionId")));
                            Logger.d(HeadlineAdapter.TAG,"rit = "+primeRit+"---sessionId = "+adParam.getParam("sessionId"));
                        }
                    }else {
                        dropCounter=0;
                        if(adParam.isBidding())Logger.d(HeadlineAdapter.TAG,adParam.getPositionName()+"-bid---------------"+dropCount);
                        builder.setPrimeRit(primeRit);
                        builder.setAdloadSeq(Integer.valueOf(adParam.getParam("sessionId")));
                        Logger.d(HeadlineAdapter.TAG,"rit = "+primeRit+"---sessionId = "+adParam.getParam("sessionId"));
                    }
                }
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
            }
        }
        AdSlot adSlot = builder.build();
        TTAdSdk.getAdManager().createAdNative(AdCoordinator.getAdManager().getApplication()).loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Logger.d(HeadlineAdapter.TAG,"HeadlineExpress      loadBannerExpressAd --- onError " + " code = " + code +"   message = "+message);
                adParam.onLoadFail(String.valueOf(code),message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                adParam.onLoadData();
                // An empty result is reported as a load failure and nothing is stored.
                if (ads == null || ads.size() == 0) {
                    adParam.onLoadFail("","Data list is null");
                    return;
                }
                TTNativeExpressAd ad = ads.get(0);
                // The bid outcome arrives later. A loss reports the loss price with reason "102"
                // and drops the stored ad.
                adParam.setCallback(new AdParam.LoadCallback() {
                    @Override
                    public void onSuccess() {
                        Logger.log(HeadlineAdapter.TAG,"plaque bid onWin");
                        adParam.onNativeSuccess();
                    }
                    @Override
                    public void onFail() {
                        Logger.log(HeadlineAdapter.TAG,"plaque bid onFail");
                        ad.loss((double) PriceUtils.toLossPrice((Integer) ad.getMediaExtraInfo().get("price")), "102",null);
                        bidAds.remove(adParam.getId());
                    }
                });
                // The price must be present as an Integer in the media extra info; an ad without
                // one is not kept and fails the load.
                if (ad.getMediaExtraInfo() != null && ad.getMediaExtraInfo().get("price") != null) {
                    adParam.onBiddingEcpm((Integer) ad.getMediaExtraInfo().get("price"));
                    bidAds.put(adParam.getId(),ads.get(0));
                } else {
                    adParam.onLoadFail("","price is null");
                }
            }
        });
    }

    /**
     * Reports a loss for an unused bid ad before forgetting it. For a non-bidding param, only the
     * entry is removed.
     */
    public void releaseBid(AdParam adParam) {
        if(adParam.isBidding() && bidAds.get(adParam.getId())!=null){
            bidAds.get(adParam.getId()).loss((double) PriceUtils.toLossPrice((Integer) bidAds.get(adParam.getId()).getMediaExtraInfo().get("price")), "102",null);
        }
        bidAds.remove(adParam.getId());
    }

    /**
     * Non-bidding path: loads and renders in one step, so load errors surface as open failures.
     */
    public void openBanner(AdParam adParam, AdEvent adEvent) {
        Activity activity = AdCoordinator.getAdManager().getCurrentActivity();
        Logger.d(HeadlineAdapter.TAG,"HeadlineExpress      openBanner --- " + adParam.getCode());
        int orientation = VigameConfig.getInstance().getOrientation();
        int screenWidth;//广告宽度

        Point screenSize = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(screenSize);
        Logger.d(HeadlineAdapter.TAG,"HeadlineExpress  screenSize.x"+screenSize.x);
        if (orientation == 0) {
            int screenHeight;//广告高度
            screenWidth = screenSize.x * 13 / 32; //横屏时取屏幕宽度的13/32
            screenHeight = Math.round((screenSize.x / 6.4f) / 2f);
            //展示横屏bannerr
            Logger.d(HeadlineAdapter.TAG,"HeadlineExpress      展示横屏banner");
        } else {
            //展示竖屏bannerr
            Logger.d(HeadlineAdapter.TAG,"HeadlineExpress      展示竖屏banner");
            screenWidth = screenSize.x;
            int screenHeight = Math.round((screenWidth / 6.4f));
        }
        Logger.d(HeadlineAdapter.TAG,"HeadlineExpress      screenWidth1 = "+screenWidth);
        screenWidth =   pxToDp(screenWidth);
        Logger.d(HeadlineAdapter.TAG,"HeadlineExpress      screenWidth2 = "+screenWidth);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adParam.getCode()) //广告位id
                .setSupportDeepLink(true)
                .setAdCount(1) //请求一条广告
                .setExpressViewAcceptedSize(screenWidth, 55) //期望模板广告view的size,单位dp
                .setImageAcceptedSize(640, 100)
                .build();
        TTAdSdk.getAdManager().createAdNative(AdCoordinator.getAdManager().getApplication()).loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Logger.d(HeadlineAdapter.TAG,"HeadlineExpress      loadBannerExpressAd --- onError " + " code = " + code +"   message = "+message);
                adParam.onOpenFailSimple(String.valueOf(code),message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                adParam.onLoadData();
                if (adEvent == null || adEvent.getActivity() == null) {
                    /* adContainer is invalid;*/
                    Logger.d(HeadlineAdapter.TAG,"HeadlineExpress      Banner open failed,adContainer is null");
                    adParam.onOpenFailSimple("","adContainer is null");
                    return;
                }
                Logger.d(HeadlineAdapter.TAG,"HeadlineExpress      loadBannerExpressAd --- oonNativeExpressAdLoad ");
                if (AdCoordinator.getAdManager().isAdShowing()) {
                    adParam.onOpenFailSimple("", " current activity is changed");
                    Logger.d(HeadlineAdapter.TAG, "HeadlineExpress      onNativeExpressAdLoad , current activity is changed ");
                    return;
                }
                // An empty result fails the open, as the bidding load fails its load.
                if (ads == null || ads.size() == 0) {
                    adParam.onOpenFailSimple("","Data list is null");
                    return;
                }
                TTNativeExpressAd ad = ads.get(0);

                // Copies the SDK request id onto the param when present.
                if(ad != null && ad.getMediaExtraInfo() != null && !TextUtils.isEmpty((String)ad.getMediaExtraInfo().get("request_id"))){
                    adParam.putParam("request_id",(String)ad.getMediaExtraInfo().get("request_id"));
                }
                if (adParam.getStatus() != AdParam.STATUS_CLOSED) {
                    bindAdListener(ad, adParam, adEvent);
                    ad.render();
                }
            }
        });
    }

    /**
     * Bidding path: renders the ad fetched earlier by requestBannerAd and first reports the win
     * price.
     */
    public void showBidBanner(AdParam adParam, AdEvent adEvent) {
        if(!adParam.isBidding()){
            openBanner(adParam,adEvent);
        }else {
            if (adEvent == null || adEvent.getActivity() == null) {
                /* adContainer is invalid;*/
                Logger.d(HeadlineAdapter.TAG,"HeadlineExpress      Banner open failed,adContainer is null");
                adParam.onOpenFailSimple("","adContainer is null");
                return;
            }
            Logger.d(HeadlineAdapter.TAG,"HeadlineExpress      loadBannerExpressAd --- oonNativeExpressAdLoad ");
            if (AdCoordinator.getAdManager().isAdShowing()) {
                adParam.onOpenFailSimple("", " current activity is changed");
                Logger.d(HeadlineAdapter.TAG, "HeadlineExpress      onNativeExpressAdLoad , current activity is changed ");
                return;
            }
            // Null when no bid ad was loaded for this id. The render step below would then
            // dereference it.
            final TTNativeExpressAd ad = bidAds.get(adParam.getId());
            if(ad!=null && adParam.isBidding()){
                ad.win((double) PriceUtils.toWinEcpm((Integer) ad.getMediaExtraInfo().get("price")));
            }
            if(ad != null && ad.getMediaExtraInfo() != null && !TextUtils.isEmpty((String)ad.getMediaExtraInfo().get("request_id"))){
                adParam.putParam("request_id",(String)ad.getMediaExtraInfo().get("request_id"));
            }
            if (adParam.getStatus() != AdParam.STATUS_CLOSED) {
                bindAdListener(ad, adParam, adEvent);
                ad.render();
            }
        }
    }

    /**
     * Non-bidding banners succeed at once, and the real request happens in openBanner.
     */
    public void loadBanner(AdParam adParam) {
        if(adParam.isBidding()){
            requestBannerAd(adParam);
        }else {
            adParam.onNativeSuccess();
        }
    }

    public void closeBanner(AdParam adParam) {
        // Removes the view, forgets both maps' entries for this id, then notifies the param.
        ViewUtils.removeFromParent(bannerViews.get(adParam.getId()));
        bannerViews.remove(adParam.getId());
        bidAds.remove(adParam.getId());
        adParam.onCloseAd();
        Logger.d(HeadlineAdapter.TAG,"HeadlineExpress      loadBannerExpressAd --- closeBanner ");
    }
}
