/*
 * Sends win and loss notices to the GDT ad SDK for bidding ads. Each method looks up the loaded ad
 * object in the supplied SparseArray by the AdParam id, picks the SDK class by the object's simple
 * class name, casts it, and calls that class's notification method with the ad's own eCPM. Only a
 * loss removes the entry from the map. Nothing is sent when adParam is null, the map has no entry,
 * or the ad is not a bidding ad.
 */
package com.norneVio.ADAgents;

import android.util.SparseArray;

import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.splash.SplashAD;
import com.brilavan.ad.common.AdParam;
import com.brilavan.core.common.utils.Logger;

import lib.price.json.utils.PriceUtils;

/**
 * Used as a base class so an agent can pass its own map of loaded ads to both reports.
 */
public class GdtBiddingReporter {

    /**
     * 竞败上报。
     * 
     * @param adParamMap 竞败的广告集合
     * @param adParam 竞败的广告对象
     */
    public void reportLoss(SparseArray adParamMap, final AdParam adParam) {
        if (adParam != null) {
            // The map is raw, so the value is held as Object and may be any of the five SDK ad
            // types or something else.
            Object obj = adParamMap.get(adParam.getId());
            if (obj != null) {
                Logger.d("ad-gdt", adParam.getSid()+"-fail getSimpleName"+obj.getClass().getSimpleName());
                Logger.d("ad-gdt", adParam.getSid()+"-fail getName="+obj.getClass().getName());
            }
            // Non-bidding ads get no loss notice, but they still reach the removal below.
            if (adParam.isBidding() && obj != null) {
                String s = obj.getClass().getSimpleName();
                // Matching is on the simple class name, not instanceof, so a subclass with another
                // name lands in the default branch and gets no notice.
                switch (s) {
                    case "SplashAD":
                        Logger.e("ad-gdt", "SplashAD该类型");
                        SplashAD splashAD = (SplashAD) obj;
                        // The loss price is the ad's own eCPM converted by PriceUtils.toLossPrice;
                        // the other two arguments are the same fixed values for every ad type.
                        splashAD.sendLossNotification(PriceUtils.toLossPrice(splashAD.getECPM()), 1, "2");
                        break;
                    case "UnifiedInterstitialAD":
                        Logger.e("ad-gdt", "UnifiedInterstitialAD该类型");
                        UnifiedInterstitialAD uniAD = (UnifiedInterstitialAD) obj;
                        uniAD.sendLossNotification(PriceUtils.toLossPrice(uniAD.getECPM()), 1, "2");
                        break;
                    case "UnifiedBannerView":
                        UnifiedBannerView bottomView = (UnifiedBannerView) obj;
                        bottomView.sendLossNotification(PriceUtils.toLossPrice(bottomView.getECPM()), 1, "2");
                        Logger.e("ad-gdt", "UnifiedBannerView该类型");
                        break;
                    case "NativeExpressADView":
                        NativeExpressADView nativeExpress = (NativeExpressADView) obj;
                        nativeExpress.sendLossNotification(PriceUtils.toLossPrice(nativeExpress.getECPM()), 1, "2");
                        Logger.e("ad-gdt", "NativeExpressADView该类型");
                        break;
                    case "RewardVideoAD":
                        Logger.e("ad-gdt", "RewardVideoAD该类型");
                        RewardVideoAD rewardVideoAD = (RewardVideoAD) obj;
                        rewardVideoAD.sendLossNotification(PriceUtils.toLossPrice(rewardVideoAD.getECPM()), 1, "2");
                        break;
                    default:
                        Logger.e("ad-gdt", "los但没有该类型，请检查代码" + obj.getClass().getSimpleName());
                        break;
                }
            }
            // Removal runs whether or not a notice was sent, so the lost ad is never looked up
            // again; in the reward-video agent this frees its code for queued loads.
            adParamMap.remove(adParam.getId());
        }
    }

    /**
     * 胜者上报。
     *
     * @param adParamMap 广告集合
     * @param adParam 竞胜的广告对象
     */
    public void reportWin(SparseArray adParamMap, final AdParam adParam) {
        // Unlike reportLoss, this leaves the entry in the map; GdtRewardVideoAgent.openVideo
        // removes it right after calling here.
        if (adParam != null) {
            Object obj = adParamMap.get(adParam.getId());
            if (obj != null) {
                Logger.d("ad-gdt", adParam.getSid()+"-win getSimpleName=" + obj.getClass().getSimpleName());
                Logger.d("ad-gdt", adParam.getSid()+"-win getName="+obj.getClass().getName());
            }
            if (adParam.isBidding() && obj != null) {
                String s = obj.getClass().getSimpleName();
                switch (s) {
                    case "SplashAD":
                        SplashAD splashAD = (SplashAD) obj;
                        // A win sends the raw eCPM, with no conversion as on the loss path.
                        splashAD.sendWinNotification(splashAD.getECPM());
                        break;
                    case "UnifiedInterstitialAD":
                        UnifiedInterstitialAD uniAD = (UnifiedInterstitialAD) obj;
                        uniAD.sendWinNotification(uniAD.getECPM());
                        break;
                    case "UnifiedBannerView":
                        UnifiedBannerView bottomView = (UnifiedBannerView) obj;
                        bottomView.sendWinNotification(bottomView.getECPM());
                        break;
                    case "NativeExpressADView":
                        NativeExpressADView nativeExpress = (NativeExpressADView) obj;
                        nativeExpress.sendWinNotification(nativeExpress.getECPM());
                        break;
                    case "RewardVideoAD":
                        RewardVideoAD videoAD = (RewardVideoAD) obj;
                        videoAD.sendWinNotification(videoAD.getECPM());
                        break;
                    default:
                        Logger.e("ad-gdt", "win但没有该类型，请检查代码" + obj.getClass().getSimpleName());
                        break;
                }
            }
        }
    }
}
