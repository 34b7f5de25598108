/*
 * Loads express interstitial ads, keeps each in a SparseArray by AdParam id, and shows it on
 * request. While the request last passed to showAd is still showing, new non-bidding loads wait in
 * a queue and bidding loads are not started; each close starts the oldest queued load. Non-bidding
 * loads succeed once the ad is cached, while bidding loads submit their ECPM level and wait for
 * the auction callback. showAd reports the bid win before showing, and every show attempt removes
 * the cached ad.
 */
package com.ad.baidu;

import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.baidu.mobads.sdk.api.ExpressInterstitialAd;
import com.baidu.mobads.sdk.api.ExpressInterstitialListener;
import com.norneVio.adapter.BaiduAdapter;
import com.brilavan.ad.common.AdCoordinator;
import com.brilavan.ad.common.AdEvent;
import com.brilavan.ad.common.AdParam;
import lib.price.json.utils.PriceUtils;

import java.util.ArrayList;
import java.util.List;

public class BaiduInterstitialAgent extends BaiduBaseAgent {

    /**
     * An entry is added just before load() and dropped on show, on onAdFailed, on a lost bid or
     * through cancelAd.
     */
    private SparseArray<ExpressInterstitialAd> interstitialAds =new SparseArray<ExpressInterstitialAd>();

    /**
     * Set by showAd; loadAd reads its status to decide whether to defer a new load.
     */
    private AdParam currentRequest;

    /**
     * First in, first out: onAdClose loads and removes the head, one request per close.
     */
    private List<AdParam> pendingRequests = new ArrayList<>();

    public void cancelAd(AdParam param){
        removeAd(interstitialAds, param);
    }
    /**
     * Records the request as current, reports a bidding win at the price PriceUtils converts from
     * the parsed ECPM level, then shows. Without a cached ad the open fails instead. The entry is
     * removed either way, so a second showAd for the same id gets the failure.
     */
    public void showAd(final AdParam adParam, AdEvent event) {
        currentRequest=adParam;
        ExpressInterstitialAd interstitialAd=interstitialAds.get(adParam.getId());
        if (interstitialAd!=null) {
            if (adParam.isBidding() && !TextUtils.isEmpty(interstitialAd.getECPMLevel())) {
                interstitialAd.biddingSuccess(PriceUtils.convertEcpm(Integer.valueOf(interstitialAd.getECPMLevel()))+"");
            }
            interstitialAd.show(event.getActivity());
        }else {
            adParam.onOpenFailSimple("-14","expressInterstitialAd is null");
        }
        interstitialAds.remove(adParam.getId());
    }


    public void loadAd(final AdParam adParam) {
        // While the last shown request is showing, new non-bidding requests are queued
        if (currentRequest!=null&&currentRequest.getStatus()==AdParam.STATUS_SHOWING){
            // Bidding requests are not queued and get no callback from this call.
            if (!adParam.isBidding()) {
                pendingRequests.add(adParam);
            }
            return;
        }
        // Built with the current activity as its context rather than the application.
        ExpressInterstitialAd interstitialAd = new ExpressInterstitialAd(AdCoordinator.getAdManager().getCurrentActivity(), adParam.getCode());
        interstitialAd.setLoadListener(new ExpressInterstitialListener() {
            @Override
            public void onADExposed() {
                adParam.onSelfShow();
            }

            @Override
            public void onADExposureFailed() {
                Log.i(BaiduAdapter.TAG, "BaiduInterstitialAgent onADExposureFailed ");
            }

            // Only marks that data arrived; success is reported from onAdCacheSuccess once the
            // material is cached.
            @Override
            public void onADLoaded() {
                adParam.onLoadData();
                Log.i(BaiduAdapter.TAG, "BaiduInterstitialAgent onADLoaded");
            }

            @Override
            public void onAdCacheFailed() {
                Log.i(BaiduAdapter.TAG, "BaiduInterstitialAgent onAdCacheFailed ");
                adParam.onLoadFail("","onAdCacheFailed");
            }

            @Override
            public void onAdCacheSuccess() {
                Log.i(BaiduAdapter.TAG,"BaiduInterstitialAgent onAdCacheSuccess "+adParam.getId());
               // Bidding: a win reports native success and a loss hands the ad to removeAd. The
               // cached ad's ECPM level is parsed and submitted; a missing ad or empty level fails
               // the load with a message saying the ECPM is empty.
               if (adParam.isBidding()){
                   ExpressInterstitialAd ad = interstitialAds.get(adParam.getId());
                   adParam.setCallback(new AdParam.LoadCallback() {
                       @Override
                       public void onSuccess() {
                           adParam.onNativeSuccess();
                       }

                       @Override
                       public void onFail() {
                           BaiduInterstitialAgent.this.removeAd(interstitialAds,adParam);
                       }
                   });
                   if (ad != null && !TextUtils.isEmpty(ad.getECPMLevel())){
                       int ecpm = Integer.parseInt(ad.getECPMLevel());
                       adParam.onBiddingEcpm(ecpm);
                   }else {
                       adParam.onLoadFail("", "ECPM爲空");
                   }
               }else {
                   adParam.onNativeSuccess();
               }
            }

            @Override
            public void onAdClick() {
                Log.i(BaiduAdapter.TAG, "BaiduInterstitialAgent onAdClick");
                adParam.onClick();
            }

            @Override
            public void onAdClose() {
                Log.i(BaiduAdapter.TAG, " BaiduInterstitialAgent onAdDismissed");
                // Open success and close are both reported at close time.
                adParam.onOpenSuccess();
                adParam.onCloseAd();
                // Starting the next queued load here is what drains the queue, one request per
                // close.
                if (pendingRequests.size() > 0){
                    loadAd(pendingRequests.get(0));
                    pendingRequests.remove(0);
                }
            }

            @Override
            public void onAdFailed(int i, String s) {
                Log.i(BaiduAdapter.TAG,"BaiduInterstitialAgent onAdFailed = "+s);
                // Removing the entry makes a later showAd for this id report an open failure.
                interstitialAds.remove(adParam.getId());
                adParam.onLoadFail(i+"",s);
            }

            @Override
            public void onLpClosed() {
                Log.i(BaiduAdapter.TAG, "BaiduInterstitialAgent onLpClosed ");
            }

            @Override
            public void onNoAd(int i, String s) {
                Log.i(BaiduAdapter.TAG, i+"BaiduInterstitialAgent onNoAd "+s);
                adParam.onLoadFail(i+"",s);
            }

            @Override
            public void onVideoDownloadFailed() {
                Log.i(BaiduAdapter.TAG, "BaiduInterstitialAgent onVideoDownloadFailed ");
            }

            @Override
            public void onVideoDownloadSuccess() {
                Log.i(BaiduAdapter.TAG, "BaiduInterstitialAgent onVideoDownloadSuccess ");
            }
        });
        // Stored before load() so onAdCacheSuccess can fetch the ad by id for its ECPM level.
        interstitialAds.put(adParam.getId(),interstitialAd);
        interstitialAd.load();
        Log.i(BaiduAdapter.TAG, "BaiduInterstitialAgent onAd put " + adParam.getId());
    }

}
