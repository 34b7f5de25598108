/*
 * Loads and shows splash ads through the SDK's splash handler. For the ad framework, loadSplash
 * creates one handler per AdParam and either preloads it or starts a bid. A loaded handler is kept
 * under the param's id until showSplash renders it into an inflated layout or discardSplash drops
 * it. Bid responses and tokens, which BidTokenCallback stores by id, become a win notice at show
 * time or a loss notice at discard. openSplash instead loads and shows at once into a full-screen
 * overlay and reports events with trackEvent. Both paths share the static splashShowing flag.
 */
package com.norneVio.ADAgents;

import static com.norneVio.adapter.MobivistaAdapter.TAG;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.Log;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ad.mtg.R;
import com.mbridge.msdk.mbbid.out.BidLossCode;
import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.mbbid.out.BidResponsed;
import com.mbridge.msdk.mbbid.out.SplashBidRequestParams;
import com.mbridge.msdk.out.MBSplashHandler;
import com.mbridge.msdk.out.MBSplashLoadListener;
import com.mbridge.msdk.out.MBSplashShowListener;
import com.mbridge.msdk.out.MBridgeIds;
import com.brilavan.ad.common.AdCoordinator;
import com.brilavan.ad.common.AdEvent;
import com.brilavan.ad.common.AdParam;
import com.brilavan.core.common.view.ViewUtils;
import com.brilavan.core.common.utils.Logger;

public class SplashAgent {
    /**
     * Static, so it is shared across all instances. bindShowListener and showSplash set it to
     * true, and a show failure or a dismiss clears it. onDismiss reports onOpenSuccess only while
     * it is still true.
     */
    public static boolean splashShowing;
    /**
     * Keyed by AdParam id. BidTokenCallback.onSuccess fills it, and showSplash (win notice) or
     * discardSplash (loss notice) takes the entry out.
     */
    SparseArray<BidResponsed> bidResponses = new SparseArray<>();
    /**
     * The overlay used by the openSplash path. Its load and show callbacks detach it from its
     * parent.
     */
    private FrameLayout splashContainer;
    /**
     * Filled on load success and emptied by showSplash or discardSplash, so each loaded handler is
     * shown at most once.
     */
    private SparseArray<MBSplashHandler> loadedHandlers = new SparseArray<>();
    /**
     * Filled by BidTokenCallback. Read and removed in the bidding branch of showSplash.
     */
    SparseArray<String> bidTokens = new SparseArray<>();
    /**
     * Holds the token from the most recent bid success. BidTokenCallback keeps each response's own
     * token in bidTokens.
     */
    String bidToken;
    /**
     * Set by openSplash. The listeners report it through trackEvent when no AdParam is bound.
     */
    private static String placementId;

    /**
     * The request carries the ad code and the current orientation. The listener keeps the handler,
     * so a later BidTokenCallback success can preload that handler by token.
     */
    private void requestBid(final AdParam adParam, final MBSplashHandler handler, int orientation){
        SplashBidRequestParams splashBidRequestParams = new SplashBidRequestParams(
                "",
                adParam.getCode(),
                true,
                orientation,
                30,
                30);
        BidManager bidManager=new BidManager(splashBidRequestParams);
        bidManager.setBidListener(new SplashBidListener(this,adParam,handler));
        bidManager.bid();
    }
    /**
     * A null param does nothing. For a bidding param with a stored response, a loss notice is sent
     * before the response is removed. The loaded handler is dropped in either case, so a later
     * showSplash for this id returns without showing.
     */
    public void discardSplash(AdParam adParam) {
        if(adParam!=null){
            if(adParam.isBidding()){
                BidResponsed bidResponsed=bidResponses.get(adParam.getId());
                if(bidResponsed!=null){
                    bidResponsed.sendLossNotice(AdCoordinator.getAdManager().getApplication(), BidLossCode.bidPriceNotHighest());
                    bidResponses.remove(adParam.getId());
                }
            }
            loadedHandlers.remove(adParam.getId());
        }
    }

    /**
     * Only landscape is set on the handler explicitly; other orientations keep the handler's
     * default. Both branches share the load listener below. In the bidding branch the preload
     * starts only after a bid success and BidTokenCallback.onSuccess.
     */
    public void loadSplash(final AdParam adParam) {
        Logger.d(TAG, "MVAgent Splash loadSplash"+adParam.getId());
        int orientation = AdCoordinator.getAdManager().getApplication().getResources().getConfiguration().orientation;// 开屏广告的方向
        final MBSplashHandler splashHandler = new MBSplashHandler("",adParam.getCode());
        if(orientation == Configuration.ORIENTATION_LANDSCAPE){
            splashHandler.setOrientation(Configuration.ORIENTATION_LANDSCAPE);
        }
        splashHandler.setSplashLoadListener(new MBSplashLoadListener() {
            @Override
            public void onLoadSuccessed(MBridgeIds campaignEx,int netType) {
                Logger.d(TAG, splashHandler.getRequestId()+"MVAgent Splash load success"+adParam.getId());
               // Here the SDK request id is recorded on the param as the request_id extra before
               // success is reported.
               adParam.onLoadData();
               adParam.putExtra("request_id",splashHandler.getRequestId());
               adParam.onNativeSuccess();
                // Storing the handler is what makes it available to showSplash; a failed load
                // leaves nothing stored.
                loadedHandlers.put(adParam.getId(), splashHandler);
            }

            @Override
            public void onLoadFailed(MBridgeIds campaignEx,String errorMsg, int errorCode) {
                Logger.d(TAG, "MVAgent Splash load fail,errorMsg="+errorMsg+",errorCode="+errorCode);
                // The integer error code is passed on as a string.
                adParam.onLoadFail(errorCode + "", errorMsg);
            }

            @Override
            public void isSupportZoomOut(MBridgeIds campaignEx,boolean b) {

            }
        });
        if(adParam.isBidding()){
            requestBid(adParam,splashHandler, orientation);
        }else {
            splashHandler.preLoad();
        }
    }

    /**
     * openSplash calls this with a null param, so each callback falls back to trackEvent with the
     * static placementId. The flag is set before the load even starts. A show failure or a dismiss
     * detaches splashContainer.
     */
    public void bindShowListener(final MBSplashHandler splashHandler,final AdParam adParam){
       splashShowing = true;
        splashHandler.setSplashShowListener(new MBSplashShowListener() {

            @Override
            public void onShowSuccessed(MBridgeIds campaignEx) {
                Log.i(TAG, "Splash showed");
                if(adParam!=null){
                    adParam.onSelfShow();
                }else {
                    AdParam.trackEvent("mobvista", AdParam.AdStatus.SHOW, placementId);
                }
            }

            @Override
            public void onShowFailed(MBridgeIds campaignEx,String errorMsg) {
                Log.i(TAG, "Splash open failed,errorMsg=" + errorMsg);
                if(adParam!=null){
                    adParam.onOpenFailSimple("", errorMsg);
                }else {
                    AdParam.trackEvent("mobvista", AdParam.AdStatus.LOADDATAFAIL, placementId);
                }
                ViewUtils.removeFromParent(splashContainer);
                splashShowing = false;
            }
            @Override
            public void onAdClicked(MBridgeIds campaignEx) {
                Log.i(TAG, "Splash clicked");
                if(adParam!=null){
                    adParam.onClick();
                }else {
                    AdParam.trackEvent("mobvista", AdParam.AdStatus.CLICKED, placementId);
                }
            }

            @Override
            public void onDismiss(MBridgeIds campaignEx,int i) {
                Log.i(TAG, "Splash dismiss,i="+i);
                if(adParam!=null){
                    // The flag is false here if onShowFailed ran first, so a failed show is not
                    // also reported as opened.
                    if(splashShowing){
                        adParam.onOpenSuccess();
                    }
                    adParam.onCloseAd();
                }else {
                    AdParam.trackEvent("mobvista", AdParam.AdStatus.CLOSE, placementId);
                }
                splashShowing = false;
                ViewUtils.removeFromParent(splashContainer);
            }

            @Override
            public void onAdTick(MBridgeIds campaignEx,long i) {
                Log.i(TAG, "Splash onAdTick,i="+i);
            }

            @Override
            public void onZoomOutPlayFinish(MBridgeIds campaignEx) {

            }

            @Override
            public void onZoomOutPlayStart(MBridgeIds campaignEx) {

            }
        });
    }

    /**
     * The handler is removed before the null check, so a second call for the same id, or a call
     * for an id that never loaded or was discarded, returns without showing anything. The listener
     * below captures this call's own splashView, so failure and dismiss remove that view and not
     * the openSplash overlay.
     */
    public void showSplash(final AdParam adParam,AdEvent adEvent){
        //展示已经加载好的广告
        MBSplashHandler splashHandler = loadedHandlers.get(adParam.getId());
        loadedHandlers.remove(adParam.getId());
        if(null==splashHandler){
            return;
        }
        splashShowing = true;
       // The current activity's inflater is used so that the layout is built for the activity that
       // will host it.
       Activity activity = AdCoordinator.getAdManager().getCurrentActivity();
        // The splash layout is inflated without a parent. adEvent.addAdView decides where it is
        // placed, and the SDK renders into splash_container inside it.
        RelativeLayout splashView = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.mtg_activity_splash, null);
        ViewGroup container = splashView.findViewById(R.id.splash_container);
        adEvent.addAdView(splashView, "splash");
        splashHandler.setSplashShowListener(new MBSplashShowListener() {

            @Override
            public void onShowSuccessed(MBridgeIds campaignEx) {
                Log.i(TAG, "Splash showed");
               if(adParam!=null){
                   adParam.onSelfShow();
               }else {
                   AdParam.trackEvent("mobvista", AdParam.AdStatus.SHOW, placementId);
               }
            }

            @Override
            public void onShowFailed(MBridgeIds campaignEx,String errorMsg) {
                Log.i(TAG, "Splash open failed,errorMsg=" + errorMsg);
               if(adParam!=null){
                   adParam.onOpenFailSimple("", errorMsg);
               }else {
                   AdParam.trackEvent("mobvista", AdParam.AdStatus.LOADDATAFAIL, placementId);
               }
                // The view is detached on failure because the SDK will not fire onDismiss for an
                // ad that never showed.
                ViewUtils.removeFromParent(splashView);
                splashShowing = false;
            }
            @Override
            public void onAdClicked(MBridgeIds campaignEx) {
                Log.i(TAG, "Splash clicked");
               if(adParam!=null){
                   adParam.onClick();
               }else {
                   AdParam.trackEvent("mobvista", AdParam.AdStatus.CLICKED, placementId);
               }
            }

            @Override
            public void onDismiss(MBridgeIds campaignEx,int i) {
                Log.i(TAG, "Splash dismiss,i="+i);
                if(adParam!=null){
                    if(splashShowing){
                        adParam.onOpenSuccess();
                    }
                    adParam.onCloseAd();
                }
                splashShowing = false;
                ViewUtils.removeFromParent(splashView);
            }

            @Override
            public void onAdTick(MBridgeIds campaignEx,long i) {
                Log.i(TAG, "Splash onAdTick,i="+i);
            }

            @Override
            public void onZoomOutPlayFinish(MBridgeIds campaignEx) {

            }

            @Override
            public void onZoomOutPlayStart(MBridgeIds campaignEx) {

            }
        });
        // A win notice goes out only if a response was stored. The token is passed as found, so it
        // is null if BidTokenCallback never stored one. Both entries for the id are cleared.
        if(adParam.isBidding()){
            BidResponsed bidResponsed =bidResponses.get(adParam.getId());
            String bidToken=bidTokens.get(adParam.getId());
            if(bidResponsed!=null){
                bidResponsed.sendWinNotice(AdCoordinator.getAdManager().getApplication());
                bidResponses.remove(adParam.getId());
            }
           splashHandler.show(container,bidToken);
            bidTokens.remove(adParam.getId());
        }else {
            // Non-bidding ads were preloaded without a token, so they show without one.
            splashHandler.show(container);
        }
    }



    /**
     * This is a standalone path that needs no AdParam. It returns early if any argument is null.
     * Otherwise it records the key as the static placementId, initialises the SDK with the app id
     * and key, and builds a handler for that key. The show listener is bound before loadAndShow so
     * that no show event is missed.
     */
    public void openSplash(String key, final String paramsId, String paramsKey) {
        Log.i(TAG, "openSplash - id = " + key + " appId = " + paramsId + "  appKey = " + paramsKey);
        if (paramsId == null || key == null || paramsKey == null)
            return;
        placementId = key;
        SdkInitializer.init(paramsId,paramsKey);
        MBSplashHandler splashHandler = new MBSplashHandler("",key,true , 5);

        int orientation = AdCoordinator.getAdManager().getApplication().getResources().getConfiguration().orientation;// 开屏广告的方向
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            splashHandler.setOrientation(Configuration.ORIENTATION_LANDSCAPE);
        }
        splashHandler.setSplashLoadListener(new MBSplashLoadListener() {
            @Override
            public void onLoadSuccessed(MBridgeIds campaignEx,int netType) {
                Log.i(TAG, "Splash load success");
                AdParam.trackEvent("mobvista", AdParam.AdStatus.LOADSUCC, placementId);
            }

            @Override
            public void onLoadFailed(MBridgeIds campaignEx,String errorMsg, int errorCode) {
                Log.i(TAG, "Splash load fail,errorMsg="+errorMsg+",errorCode="+errorCode);
                // The failure event is tracked under key, which equals placementId unless another
                // openSplash call has replaced it.
                AdParam.trackEvent("mobvista", AdParam.AdStatus.LOADFAIL, key);
                ViewUtils.removeFromParent(splashContainer);
                // A failed load never reaches the show listener, so the overlay and the flag set
                // by bindShowListener are cleared here.
                splashShowing = false;
            }

            @Override
            public void isSupportZoomOut(MBridgeIds campaignEx,boolean b) {

            }
        });

        // This is a full-screen overlay added to the current activity. It is removed from its
        // parent when the load or show fails or the ad is dismissed.
        splashContainer = new FrameLayout(AdCoordinator.getAdManager().getApplication());
        //添加到Activity
        AdCoordinator.getAdManager().getCurrentActivity().addContentView(splashContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        bindShowListener(splashHandler,null);
        // The overlay must already be attached to the activity, because the SDK renders straight
        // into it.
        splashHandler.loadAndShow(splashContainer);
    }
}
