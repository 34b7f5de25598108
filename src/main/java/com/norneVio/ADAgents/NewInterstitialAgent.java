/*
 * Loads and shows interstitial ads from the SDK, through either a bid followed by a token load or
 * a direct handler, keeping handlers and bid responses in SparseArrays keyed by AdParam id. A
 * handler is stored only once its resources are ready. show then takes it out of the map, sends
 * any pending win notice, and displays it, or reports an open failure followed by a close.
 * Display-time callbacks report to currentAd, the AdParam last passed to show, and showedFlags
 * records per id whether onAdShow arrived before the close, so onOpenSuccess is reported only for
 * ads that were actually shown.
 */
package com.norneVio.ADAgents;

import static com.norneVio.adapter.MobivistaAdapter.TAG;

import android.util.SparseArray;

import com.mbridge.msdk.mbbid.out.BidListennning;
import com.mbridge.msdk.mbbid.out.BidLossCode;
import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.mbbid.out.BidResponsed;
import com.mbridge.msdk.newinterstitial.out.MBBidInterstitialVideoHandler;
import com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler;
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;
import com.brilavan.ad.common.AdCoordinator;
import com.brilavan.ad.common.AdEvent;
import com.brilavan.ad.common.AdParam;
import com.brilavan.ad.common.AdParam.LoadCallback;
import com.brilavan.core.common.utils.Logger;

public class NewInterstitialAgent {
    /**
     * Set by show and used by every display-time callback, so only the most recently shown
     * interstitial receives show, click and close events.
     */
    private AdParam currentAd;
    /**
     * Won bid responses whose token load has started; each is removed when show sends its win
     * notice or release sends its loss notice.
     */
    private SparseArray<BidResponsed> bidResponses = new SparseArray<BidResponsed>();
    /**
     * Bidding handlers whose resources have loaded, keyed by AdParam id and taken out again by
     * show.
     */
    private SparseArray<MBBidInterstitialVideoHandler> bidVideoHandlers = new SparseArray<>();
    private SparseArray<MBNewInterstitialHandler> interstitialHandlers = new SparseArray<>();
    /**
     * Per-id flag: show sets it to false, onAdShow sets it to true, and onAdClose reads it and
     * then removes it.
     */
    private SparseArray<Boolean> showedFlags = new SparseArray<>();

    private void loadBidInterstitial(final AdParam adParam) {
//        初始化参数输入字符串
//        初始化bid 实例
        BidManager bidManager = new BidManager("", adParam.getCode());

        Logger.debug(TAG, "loadBidNewInterstitial adParam.getId = " + adParam.getId());
        // The bidding handler is obtained from HandlerManager for this ad code instead of being
        // created for each load.
        final MBBidInterstitialVideoHandler bidVideoHandler = HandlerManager.getInstance().getBidInterstitialHandler(AdCoordinator.getAdManager().getApplication(), "", adParam.getCode());

        // 请求BidToken
        bidManager.setBidListener(new BidListennning() {
            @Override
            public void onFailed(String msg) {
                Logger.info(TAG, "MNewInterstitialAgent  bid onFailed :" + msg);
                adParam.onBiddingEcpm(0);
            }

            @Override
            public void onSuccessed(final BidResponsed bidResponse) {
                // The load starts only if the coordinator calls onSuccess; onFail sends the loss
                // notice without storing the response.
                adParam.setCallback(new LoadCallback() {
                    @Override
                    public void onSuccess() {
                        Logger.info(TAG, " bid onWin--" + bidResponse.getBidToken());
                        bidVideoHandler.loadFromBid(bidResponse.getBidToken());
                        bidResponses.put(adParam.getId(), bidResponse);
                    }

                    @Override
                    public void onFail() {
                        Logger.info(TAG, "MNewInterstitialAgent  bid onFail--");
                        bidResponse.sendLossNotice(AdCoordinator.getAdManager().getApplication(), BidLossCode.bidPriceNotHighest());
                    }
                });

                // Example: price "0.5" becomes 50.0, then 50.0 * 6.5 = 325.0, and the int cast
                // gives an ecpm of 325.
                float price = Float.parseFloat(bidResponse.getPrice()) * 100;
                int ecpm = (int) (price * 6.5);
                Logger.info(TAG, "MNewInterstitialAgent  bid getSuccessed1--" + ecpm);
                adParam.onBiddingEcpm(ecpm);
            }
        });
        bidManager.bid();

        // The listener is attached after bid() is called; the ad load itself begins only from
        // onSuccess through loadFromBid.
        bidVideoHandler.setInterstitialVideoListener(new NewInterstitialListener() {
            @Override
            public void onLoadCampaignSuccess(MBridgeIds mBridgeIds) {
                Logger.verbose(TAG, "MNewInterstitialAgent  Plaque load onLoadCampaignSuccess.id=" + adParam.getId());
            }

            @Override
            public void onResourceLoadSuccess(MBridgeIds mBridgeIds) {
                Logger.verbose(TAG, "MVInterstitiaPictureAgent  Plaque load intersitialad  picture Success.id=" + adParam.getId());
                // Storing the handler only here means show finds it only for an ad whose resources
                // have fully loaded.
                bidVideoHandlers.put(adParam.getId(), bidVideoHandler);
                adParam.onNativeSuccess();
            }

            @Override
            public void onResourceLoadFail(MBridgeIds mBridgeIds, String s) {
                Logger.error(TAG, "MNewInterstitialAgent  Plaque load intersitialad picture fail. errorMsg:" + s + ".id=" + adParam.getId());
                adParam.onLoadFail("", s);
            }

            @Override
            public void onAdShow(MBridgeIds mBridgeIds) {
                Logger.error(TAG, "MNewInterstitialAgent  onInterstitialShowSuccess");
                // Marks the shown ad so that onAdClose reports onOpenSuccess before onCloseAd.
                showedFlags.put(currentAd.getId(), true);
                currentAd.onSelfShow();
            }

            @Override
            public void onShowFail(MBridgeIds mBridgeIds, String s) {
                Logger.error(TAG, "MNewInterstitialAgent  onInterstitialShowFail : " + s);
                currentAd.onOpenFailSimple("", s);
            }

            @Override
            public void onVideoComplete(MBridgeIds mBridgeIds) {

            }

            @Override
            public void onEndcardShow(MBridgeIds mBridgeIds) {

            }

            @Override
            public void onAdClicked(MBridgeIds mBridgeIds) {
                currentAd.onClick();
            }

            @Override
            public void onAdCloseWithNIReward(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {

            }

            @Override
            public void onAdClose(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
                // The flag is false from show and becomes true only after onAdShow. The entry is
                // removed and onCloseAd is reported either way.
                if (showedFlags.get(currentAd.getId())) {
                    currentAd.onOpenSuccess();
                }
                showedFlags.remove(currentAd.getId());
                currentAd.onCloseAd();
            }
        });
    }

    private void loadInterstitial(final AdParam adParam) {
        // A new handler is created for each non-bidding load.
        final MBNewInterstitialHandler interstitialHandler = new MBNewInterstitialHandler(AdCoordinator.getAdManager().getApplication(), "", adParam.getCode());
        interstitialHandler.setInterstitialVideoListener(new NewInterstitialListener() {
            @Override
            public void onLoadCampaignSuccess(MBridgeIds mBridgeIds) {
                Logger.verbose(TAG, "MNewInterstitialAgent  Plaque load onLoadCampaignSuccess.id=" + adParam.getId());
            }

            @Override
            public void onResourceLoadSuccess(MBridgeIds mBridgeIds) {
                Logger.verbose(TAG, "MVInterstitiaPictureAgent  Plaque load intersitialad  picture Success.id=" + adParam.getId());
                interstitialHandlers.put(adParam.getId(), interstitialHandler);
                // Unlike the bidding path, this path calls onLoadData before onNativeSuccess.
                adParam.onLoadData();
                adParam.onNativeSuccess();
            }

            @Override
            public void onResourceLoadFail(MBridgeIds mBridgeIds, String s) {
                Logger.error(TAG, "MNewInterstitialAgent  Plaque load intersitialad picture fail. errorMsg:" + s + ".id=" + adParam.getId());
                adParam.onLoadFail("", s);
            }

            @Override
            public void onAdShow(MBridgeIds mBridgeIds) {
                Logger.error(TAG, "MNewInterstitialAgent  onInterstitialShowSuccess");
                showedFlags.put(currentAd.getId(), true);
                currentAd.onSelfShow();
            }

            @Override
            public void onShowFail(MBridgeIds mBridgeIds, String s) {
                Logger.error(TAG, "MNewInterstitialAgent  onInterstitialShowFail : " + s);
                currentAd.onOpenFailSimple("", s);
            }

            @Override
            public void onVideoComplete(MBridgeIds mBridgeIds) {

            }

            @Override
            public void onEndcardShow(MBridgeIds mBridgeIds) {

            }

            @Override
            public void onAdClicked(MBridgeIds mBridgeIds) {
                currentAd.onClick();
            }

            @Override
            public void onAdCloseWithNIReward(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {

            }

            @Override
            public void onAdClose(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
                if (showedFlags.get(currentAd.getId())) {
                    currentAd.onOpenSuccess();
                }
                showedFlags.remove(currentAd.getId());
                currentAd.onCloseAd();
            }
        });
        interstitialHandler.load();
    }

    /**
     * A null AdParam is ignored. A bidding response that show never consumed gets a loss notice
     * with the price-not-highest code; the handler entry is dropped on both paths.
     */
    public void release(AdParam adParam) {
        if (adParam != null) {
            if (adParam.isBidding()) {
                if (bidResponses.get(adParam.getId()) != null) {
                    bidResponses.get(adParam.getId()).sendLossNotice(AdCoordinator.getAdManager().getApplication(), BidLossCode.bidPriceNotHighest());
                    bidResponses.remove(adParam.getId());
                }
                bidVideoHandlers.remove(adParam.getId());
            } else {
                interstitialHandlers.remove(adParam.getId());
            }
        }
    }

    public void load(AdParam adParam) {
        if (adParam.isBidding()) {
            loadBidInterstitial(adParam);
        } else {
            loadInterstitial(adParam);
        }
    }

    /**
     * The flag is reset to false before showing, and the handler is removed from its map before
     * use, so each loaded handler is shown at most once.
     */
    public void show(AdParam param, AdEvent event) {
        currentAd = param;
        showedFlags.put(param.getId(), false);

        if (param.isBidding()) {
//            如果是bid 的情况下，先将元素从list 中剔除 ，再判断宫格片是否加载好，如果加载好，则展示宫格片广告
            MBBidInterstitialVideoHandler bidVideoHandler = bidVideoHandlers.get(param.getId());
            bidVideoHandlers.remove(param.getId());

            // The win notice is sent and the response removed before the handler check, so it is
            // sent even when no loaded handler is found.
            if (bidResponses.get(param.getId()) != null) {
                bidResponses.get(param.getId()).sendWinNotice(AdCoordinator.getAdManager().getApplication());
                bidResponses.remove(param.getId());
            }
            if (bidVideoHandler != null) {
                bidVideoHandler.showFromBid();
                return;
            }
        } else {
            MBNewInterstitialHandler interstitialHandler = interstitialHandlers.get(param.getId());
            interstitialHandlers.remove(param.getId());

            if (interstitialHandler != null) {
                interstitialHandler.show();
                return;
            }
        }

        // Reached only when no loaded handler exists for this id; the failure is reported first
        // and then the close.
        param.onOpenFailSimple("", "MNewInterstitialAgent picture is not ready or is null");
        param.onCloseAd();
    }
}
