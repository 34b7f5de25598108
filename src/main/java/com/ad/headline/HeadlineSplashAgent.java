/*
 * Loads splash ads, caches each one by AdParam id, and shows one inside an inflated layout added
 * through the AdEvent. loadSplash builds a slot sized from the screen plus 300 and applies the
 * same drop strategy as the reward video path; the render-success callback caches the ad and
 * settles bidding. winAndShow reports the win and passes the ad to openSplash, which detaches any
 * previous root view, inflates a new one and binds the ad's listeners. A close, finishSplash or a
 * six-second watchdog after the show all end in removeRootView. The listeners read the single
 * currentParam, splashShown and normalClose fields, so only one splash is tracked as current at a
 * time.
 */
package com.ad.headline;

import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.norneVio.adapter.HeadlineAdapter;
import com.brilavan.ad.common.AdCoordinator;
import com.brilavan.ad.common.AdEvent;
import com.brilavan.ad.common.AdParam;
import com.brilavan.core.common.display.DensityUtils;
import com.brilavan.core.common.utils.DeviceUtils;
import com.brilavan.core.common.utils.Logger;
import com.brilavan.core.common.utils.MainThreadPoster;

import lib.price.json.utils.PriceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class HeadlineSplashAgent extends AdBannerBase {


    /**
     * Param of the splash last opened. Before any open it is null, and shows and clicks are then
     * tracked through AdParam.trackEvent with adTag.
     */
    private AdParam currentParam = null;
    /**
     * Most recently inflated layout; bindSplashAd refuses to bind while it is null.
     */
    private RelativeLayout rootView = null;
    /**
     * Set true by openSplash and false by removeRootView.
     */
    public boolean splashOpened = false;

    private String adTag = "";


    /**
     * Every construction overwrites the static instance, so getInstance returns the agent built
     * most recently.
     */
    public HeadlineSplashAgent() {
        instance = this;
    }


    private static HeadlineSplashAgent instance;

    /**
     * splashShown is set on show and cleared at the end of removeRootView; normalClose is cleared
     * on show and set by removeRootView. The watchdog tears the splash down only while the first
     * is true and the second false.
     */
    private boolean splashShown = false;
    private boolean normalClose = true;
    private int bidSkipCount;
    private String primeRit;

    /**
     * Builds an agent only when none exists; the constructor itself stores it.
     */
    public static HeadlineSplashAgent getInstance() {
        if (instance == null) {
            new HeadlineSplashAgent();
        }
        return instance;
    }

    /**
     * Root views by param id, so removeRootView can find the layout of a param that is no longer
     * current.
     */
    private SparseArray<ViewGroup> rootViews = new SparseArray<>();
    /**
     * Loaded splash ads by param id, waiting for winAndShow or sendLoss.
     */
    private SparseArray<CSJSplashAd> splashAds = new SparseArray<>();

    /**
     * Replaces the container's content with the ad's view and then attaches listeners; openSplash
     * must have set rootView and splashContainer first.
     */
    private void bindSplashAd(CSJSplashAd ttSplashAd) {
        if (ttSplashAd == null || rootView == null) {
            Logger.d(HeadlineAdapter.TAG, "HeadlineSplash addSplashAD:" + (ttSplashAd == null) + (rootView == null));
            return;
        }
        View view = ttSplashAd.getSplashView();
        splashContainer.removeAllViews();
        splashContainer.addView(view);
        ttSplashAd.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
            @Override
            public void onSplashAdShow(CSJSplashAd csjSplashAd) {
                Logger.d(HeadlineAdapter.TAG, "HeadlineSplash onAdShow");
                splashShown = true;
                normalClose = false;
                if (currentParam != null) {
                    currentParam.onSelfShow();

                    // 展示后若闪屏仍未正常关闭，则延时移除
                    MainThreadPoster.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Runs 6000 ms after the show. It removes the root view of whatever
                            // currentParam holds at that moment, which may be a later splash if
                            // another one opened in between.
                            if (splashShown && !normalClose) {
                                Logger.d(HeadlineAdapter.TAG, "HeadlineSplash 闪屏未正常关闭");
                                removeRootView(currentParam);
                            }
                        }
                    }, 6000);

                } else
                    AdParam.trackEvent("headline", AdParam.AdStatus.SHOW, adTag);
            }

            @Override
            public void onSplashAdClick(CSJSplashAd csjSplashAd) {
                Logger.d(HeadlineAdapter.TAG, "HeadlineSplash onAdClicked");
                // Without a current param, the click is only tracked as an event.
                if (currentParam != null)
                    currentParam.onClick();
                else
                    AdParam.trackEvent("headline", AdParam.AdStatus.CLICKED, adTag);
            }

            @Override
            public void onSplashAdClose(CSJSplashAd csjSplashAd, int i) {
                Logger.d(HeadlineAdapter.TAG, "HeadlineSplash onAdSkip");
                // Success is reported here, and removeRootView reports the close.
                if (currentParam != null) {
                    currentParam.onOpenSuccess();
                    removeRootView(currentParam);
                }
            }
        });
    }

    private FrameLayout splashContainer;


    /**
     * 打开广告
     *
     * @param activityEvent 打开事件
     * @param param         参数
     */
    void openSplash(AdEvent activityEvent, CSJSplashAd ttSplashAd, AdParam param) {
        // Opening over an existing splash detaches the old layout and reports onCloseAd for the
        // old param. The old param's entry stays in rootViews.
        if (rootView != null) {
            ViewGroup oldRootViewParent = (ViewGroup) rootView.getParent();
            if (oldRootViewParent != null)
                oldRootViewParent.removeView(rootView);
            rootView = null;
            if (currentParam != null)
                currentParam.onCloseAd();
        }
        splashOpened = true;
        Logger.d(HeadlineAdapter.TAG, "HeadlineSplash openSplash - ad&param");
        currentParam = param;
        splashShown = false;
        // The layout is inflated from the application context and added through the AdEvent under
        // the "splash" tag.
        rootView = (RelativeLayout) View.inflate(AdCoordinator.getAdManager().getApplication(), R.layout.activity_splash_headline, null);

        activityEvent.addAdView(rootView, "splash");
        splashContainer = rootView.findViewById(R.id.splash_container);
        rootView.setVisibility(View.VISIBLE);
        splashContainer.setVisibility(View.VISIBLE);

        // Stored before binding, so removeRootView can find the layout even if the bind returns
        // early.
        rootViews.put(currentParam.getId(), rootView);
        bindSplashAd(ttSplashAd);
    }

    /**
     * Reports a loss with reason "102" at the cached price for a bidding ad; the entry is removed
     * whether or not the param is bidding.
     */
    public void sendLoss(AdParam param) {
        if (param.isBidding() && splashAds.get(param.getId()) != null) {
            splashAds.get(param.getId()).loss((double) PriceUtils.toLossPrice((Integer) splashAds.get(param.getId()).getMediaExtraInfo().get("price")), "102", null);
        }
        splashAds.remove(param.getId());
    }

    /**
     * Reports the bid win before showing. The cache entry is removed only when an ad was found.
     * With no ad cached, nothing is shown and the open fails.
     */
    public void winAndShow(AdParam param, AdEvent activityEvent) {
        // Without an activity, the open fails before the cache is read, so no win is reported and
        // the ad stays cached.
        if (activityEvent == null || activityEvent.getActivity() == null) {
            Logger.d(HeadlineAdapter.TAG, "HeadlineSplash   Splash open failed,adContainer is null");
            param.onOpenFailSimple("", "adContainer is null");
            return;
        }
        CSJSplashAd ttSplashAd = splashAds.get(param.getId());
        if (param.isBidding() && ttSplashAd != null) {
            ttSplashAd.win((double) PriceUtils.toWinEcpm((Integer) ttSplashAd.getMediaExtraInfo().get("price")));
        }
        if (ttSplashAd != null) {
            // The ad opens on the static instance, which is the most recently constructed agent
            // and not necessarily this one; the entry is then removed from this agent's cache.
            HeadlineSplashAgent.getInstance().openSplash(activityEvent, ttSplashAd, param);
            splashAds.remove(param.getId());
        } else {
            param.onOpenFailSimple("", "Splash ad is null");
        }
    }

    public void initUtils() {
        DeviceUtils.getScreenSize(AdCoordinator.getAdManager().getApplication());
    }

    public void finishSplash(AdParam param) {
        // removeRootView reports the close.
        HeadlineSplashAgent.getInstance().removeRootView(param);
    }

    public void loadSplash(AdParam param) {
        // Fetches the screen size and discards the result.
        initUtils();

        // Widths and heights are the screen size plus 300; the express size is first converted to
        // dp. For example, a 360 dp by 640 dp screen gives an express size of 660 by 940.
        float expressViewWidth = DensityUtils.px2dp(AdCoordinator.getAdManager().getApplication(), DeviceUtils.getScreenSize(AdCoordinator.getAdManager().getApplication()).getWidth()) + 300;
        int imageWidth = DeviceUtils.getScreenSize(AdCoordinator.getAdManager().getApplication()).getWidth() + 300;
        int screenHeight = DeviceUtils.getScreenSize(AdCoordinator.getAdManager().getApplication()).getHeight();
        float expressViewHeight = DensityUtils.px2dp(AdCoordinator.getAdManager().getApplication(), screenHeight) + 300;

        AdSlot.Builder builder = new AdSlot.Builder()
                .setCodeId(param.getCode())
                .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight)
                .setImageAcceptedSize(imageWidth, screenHeight + 300)
                .setAdLoadType(TTAdLoadType.PRELOAD).setSupportDeepLink(true);

        // Same drop strategy as the reward video path: drop_flag is required, and drop_count is
        // optional with a default of 0. With drop_count 3, the third consecutive bidding load sets
        // the prime rit and resets bidSkipCount.
        String strategyString = param.getParam("strategy_extra");
        if (!TextUtils.isEmpty(strategyString)) {
            try {
                JSONObject strategyExtra = new JSONObject(strategyString);
                int drop_flag = strategyExtra.getInt("drop_flag");
                int drop_count = 0;
                try {
                    drop_count = strategyExtra.getInt("drop_count");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (drop_flag == 1) {
                    if (primeRit == null) {
                        primeRit = param.getCode();
                    }
                    if (drop_count != 0 && param.isBidding() && bidSkipCount + 1 < drop_count) {
                        bidSkipCount++;
                    } else {
                        if (param.isBidding())
                            Logger.d(HeadlineAdapter.TAG, param.getSid() + "-bid---------------" + drop_count);
                        builder.setPrimeRit(primeRit);
                        // sessionId must be a numeric string. Any other value throws
                        // NumberFormatException, which the catch below takes like a JSONException.
                        builder.setAdloadSeq(Integer.valueOf(param.getParam("sessionId")));
                        Logger.d(HeadlineAdapter.TAG, "rit = " + primeRit + "---sessionId = " + param.getParam("sessionId"));
                        bidSkipCount = 0;
                    }
                }

            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
            }
        }
        AdSlot adSlot = builder.build();
        // A new TTAdNative is created for each load; the last argument to loadSplashAd is a 5000
        // ms timeout.
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(AdCoordinator.getAdManager().getApplication());
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {
            @Override
            public void onSplashRenderSuccess(CSJSplashAd csjSplashAd) {
                Logger.info(HeadlineAdapter.TAG, "HeadlineSplash      开屏广告请求成功" + param.getId());
                if (csjSplashAd == null) {
                    Logger.d(HeadlineAdapter.TAG, "HeadlineSplash      ttSplashAd is null");
                    param.onLoadFail("ttSplashAd is null", "ttSplashAd is null");
                    return;
                }
                // Cached before onLoadData, replacing any earlier ad for this id.
                splashAds.put(param.getId(), csjSplashAd);
                if (csjSplashAd != null && csjSplashAd.getMediaExtraInfo() != null && !TextUtils.isEmpty((String) csjSplashAd.getMediaExtraInfo().get("request_id"))) {
                    param.putExtra("request_id", (String) csjSplashAd.getMediaExtraInfo().get("request_id"));
                }
                param.onLoadData();
                if (param.isBidding()) {
                    if (csjSplashAd == null) {
                        param.onLoadFail("", "ttSplashAd==null");
                        return;
                    }
                    // A failed bid reports a loss in the same way as sendLoss and removes the ad
                    // from the cache.
                    param.setCallback(new AdParam.LoadCallback() {
                        @Override
                        public void onSuccess() {
                            param.onNativeSuccess();
                            Logger.info(HeadlineAdapter.TAG, "HeadlineSplash      开屏广告bid加载成功" + param.getId());
                        }

                        @Override
                        public void onFail() {
                            if (splashAds.get(param.getId()) != null) {
                                splashAds.get(param.getId()).loss((double) PriceUtils.toLossPrice((Integer) splashAds.get(param.getId()).getMediaExtraInfo().get("price")), "102", null);
                            }
                            splashAds.remove(param.getId());
                        }
                    });
                    // For a bidding ad, the eCPM is reported only when a price exists. Without one
                    // the ad leaves the cache and the load fails, so onFail, sendLoss and
                    // winAndShow only meet cached bidding ads that carry a price.
                    reportBiddingPrice(param, csjSplashAd.getMediaExtraInfo(), splashAds);
                } else {
                    // Non-bidding splashes report success as soon as they render.
                    param.onNativeSuccess();
                    Logger.info(HeadlineAdapter.TAG, "HeadlineSplash      开屏广告加载成功" + param.getId());
                }

            }

            @Override
            public void onSplashRenderFail(CSJSplashAd csjSplashAd, CSJAdError csjAdError) {
                // Every render failure is reported as "time out", whatever the error; the ad is
                // not cached.
                param.onLoadFail("", "time out");
            }

            @Override
            public void onSplashLoadFail(CSJAdError csjAdError) {
                Logger.d(HeadlineAdapter.TAG, "HeadlineSplash      errorCode" + csjAdError.getCode() + ",errorMessage=" + csjAdError.getMsg());
                // The SDK error code and message are passed on.
                param.onLoadFail(String.valueOf(csjAdError.getCode()), csjAdError.getMsg());
            }

            @Override
            public void onSplashLoadSuccess() {
            }
        }, 5000);
    }


    /**
     * Runs on the main thread, so the close is reported asynchronously. It detaches and forgets
     * the layout stored for this param id, reports success only if a show has been seen since the
     * last open, then reports the close. It resets the shared flags even when this param is not
     * the current one.
     */
    public void removeRootView(final AdParam param) {
        MainThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup mRootView = rootViews.get(param.getId());
                Logger.d(HeadlineAdapter.TAG, "HeadlineSplash mRootView为空" + (mRootView == null));
                if (mRootView != null) {
                    ViewGroup parentView = (ViewGroup) mRootView.getParent();
                    if (parentView != null)
                        parentView.removeView(mRootView);
                    rootViews.remove(param.getId());
                }
                splashOpened = false;
                normalClose = true;

                if (param != null) {
                    if (splashShown)
                        param.onOpenSuccess();
                    param.onCloseAd();
                }
                splashShown = false;
            }
        });

    }
}
