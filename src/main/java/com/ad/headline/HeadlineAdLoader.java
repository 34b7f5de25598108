/*
 * Requests one express ad per call through the ad SDK and keeps loaded ads by ad parameter id.
 * loadAd sizes the request, optionally applies a drop strategy read from the "strategy_extra"
 * JSON, and passes the result to an ExpressLoadListener. The pending map it shares with the
 * listeners is filled on load and emptied on loss or close. The loader also reports losses on
 * request and wires the dislike menu that closes an ad.
 */
package com.ad.headline;

import android.text.TextUtils;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.norneVio.adapter.HeadlineAdapter;
import com.brilavan.ad.common.AdCoordinator;
import com.brilavan.ad.common.AdParam;
import com.brilavan.core.common.utils.DeviceUtils;
import com.brilavan.core.common.utils.Logger;
import com.brilavan.core.common.utils.ScreenSize;

import base.feed.ad.common.AdSizeUtils;
import lib.price.json.utils.PriceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class HeadlineAdLoader extends AdBannerBase {
    /**
     * Holds the code of the first request that had the drop flag set; later requests send it as
     * the prime rit.
     */
    private String primeRit = null;
    private int dropCounter;
    private int maxWidth;
    /**
     * Entries are added by the load listener and removed by loss reporting and by close.
     */
    SparseArray<TTNativeExpressAd> pendingAds = new SparseArray<TTNativeExpressAd>();

    final void bindDislikeCallback(TTNativeExpressAd ad, ViewGroup container, AdParam adParam) {
        ad.setDislikeCallback(AdCoordinator.getAdManager().getCurrentActivity(), new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onShow() {

            }

            @Override
            public void onSelected(int i, String s, boolean b) {
                // A plaque-type open is marked as opened before the cached ad for the position is
                // discarded and the ad is closed.
                if (adParam.getOpenType().equals("plaque")) {
                    adParam.onOpenSuccess();
                }
                Logger.d("SHLogUtil", "adParam.getPositionName() = " + adParam.getPositionName());
                AdCoordinator.getAdManager().discardCachedAd(adParam.getPositionName());
                adParam.onCloseAd();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    public void initMaxWidth() {
        //获取屏幕宽度
        ScreenSize screenSize = DeviceUtils.getScreenSize(AdCoordinator.getAdManager().getApplication());
        // The shorter screen side is used, so a 1920x1080 landscape screen gives 1080.
        maxWidth = screenSize.getWidth();
        if (maxWidth > screenSize.getHeight()) {
            maxWidth = screenSize.getHeight();
        }
    }

    @Override
    public void reportLossAndRemove(AdParam adParam) {
        if (adParam.isBidding()) {
            // The entry is removed after this whether or not the ad was bidding.
            if (pendingAds.get(adParam.getId()) != null) {
                pendingAds.get(adParam.getId()).loss((double) PriceUtils.toLossPrice((Integer) pendingAds.get(adParam.getId()).getMediaExtraInfo().get("price")), "102", null);
            }
        }
        pendingAds.remove(adParam.getId());
    }

    @Override
    public void onClose(AdParam adParam) {
        Logger.d(HeadlineAdapter.TAG, "HeadlineMessageM     Msg CloseMsg");
        adParam.onCloseAd();
    }

    @Override
    public void loadAd(final AdParam adParam) {
        initMaxWidth();
        AdSlot.Builder builder = new AdSlot.Builder()
                .setCodeId(adParam.getCode()).setSupportDeepLink(true).setAdLoadType(TTAdLoadType.PRELOAD).setAdCount(1);
        // drop_flag is required, and without it no strategy is applied; drop_count is optional and
        // stays 0 when absent.
        String strategy = adParam.getParam("strategy_extra");
        if (!TextUtils.isEmpty(strategy)) {
            int dropAdFlag = 0;
            int dropAdCount = 0;
            try {
                JSONObject strategyJson = new JSONObject(strategy);
                dropAdFlag = strategyJson.getInt("drop_flag");
                try {
                    dropAdCount = strategyJson.getInt("drop_count");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (dropAdFlag == 1) {
                    if (primeRit == null) {
                        primeRit = adParam.getCode();
                    }
                    // bidding广告时做计数
                    if (dropAdCount != 0 && adParam.isBidding()) {
                        if (dropCounter + 1 < dropAdCount) {
                            dropCounter++;
                        } else { // 计数达到下一个不丢弃广告，清空计数
                            Logger.d(HeadlineAdapter.TAG, adParam.getSid() + "-bid---------------" + dropAdCount);
                            builder.setPrimeRit(primeRit);
                            // sessionId must be a numeric string, otherwise Integer.valueOf throws
                            // NumberFormatException, which the handler below catches with
                            // JSONException.
                            builder.setAdloadSeq(Integer.valueOf(adParam.getParam("sessionId")));
                            Logger.d(HeadlineAdapter.TAG, "rit = " + primeRit + "---sessionId = " + adParam.getParam("sessionId"));
                            dropCounter = 0;
                        }
                    } else {
                        // With no drop count, or for a non-bidding request, every request carries
                        // the prime rit and load sequence.
                        if (adParam.isBidding()) {
                            Logger.d(HeadlineAdapter.TAG, adParam.getSid() + "-bid---------------" + dropAdCount);
                        }
                        builder.setPrimeRit(primeRit);
                        builder.setAdloadSeq(Integer.valueOf(adParam.getParam("sessionId")));
                        Logger.d(HeadlineAdapter.TAG, "rit = " + primeRit + "---sessionId = " + adParam.getParam("sessionId"));
                        dropCounter = 0;
                    }
                }
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
            }
        }

        // The width param is parsed with Integer.valueOf, so it must be numeric; a value of 0
        // falls back to the default width.
        int viewWidth = Integer.valueOf(adParam.getParams().get("width"));
        if (viewWidth == 0) {
            viewWidth = AdSizeUtils.getDefaultWidth();
        }
        builder.setExpressViewAcceptedSize(viewWidth, 0);
        //step4:创建广告请求参数AdSlot,具体参数含义参考文档
        AdSlot adSlot = builder.build();
        //step5:请求广告
        TTAdSdk.getAdManager().createAdNative(AdCoordinator.getAdManager().getApplication()).loadNativeExpressAd(adSlot, new ExpressLoadListener(this, adParam));
    }
}
