/*
 * Loads and shows rewarded video ads through the mbridge SDK, taking the bidding path or the plain
 * path according to AdParam.isBidding(). loadAd starts an asynchronous load; once the video has
 * downloaded, the handler is stored in a SparseArray under the AdParam id, and showAd later takes
 * it out and plays it. On the bidding path, the bid price becomes an eCPM reported through
 * AdParam, and the callback set on AdParam decides win or loss. A win loads the ad from the bid
 * token and keeps the response, so a win notice is sent at show time or a loss notice at release.
 * currentAd is set by showAd and read by both listeners for show, click and close events.
 */
package com.norneVio.ADAgents;

import android.util.SparseArray;

import com.norneVio.adapter.MobivistaAdapter;
import com.mbridge.msdk.mbbid.out.BidListennning;
import com.mbridge.msdk.mbbid.out.BidLossCode;
import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.mbbid.out.BidResponsed;
import com.mbridge.msdk.out.MBBidRewardVideoHandler;
import com.mbridge.msdk.out.MBRewardVideoHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;
import com.mbridge.msdk.out.RewardVideoListener;
import com.brilavan.ad.common.AdCoordinator;
import com.brilavan.ad.common.AdParam;
import com.brilavan.core.common.utils.Logger;
import com.brilavan.core.kinetic.common.param.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardVideoAgent {

    /**
     * Bid handlers whose video has finished downloading, keyed by AdParam id; filled in
     * onVideoLoadSuccess and emptied by showAd or releaseAd.
     */
    private SparseArray<MBBidRewardVideoHandler> bidHandlers = new SparseArray<MBBidRewardVideoHandler>();
    /**
     * Same as bidHandlers, for non-bidding placements.
     */
    private SparseArray<MBRewardVideoHandler> videoHandlers = new SparseArray<MBRewardVideoHandler>();
    /**
     * Set only by showAd; the show, show-fail, click and close callbacks of every loaded handler
     * report to this ad rather than to the AdParam they were loaded for.
     */
    private AdParam currentAd;
    /**
     * Responses of won bids, kept until showAd sends the win notice or releaseAd sends a loss
     * notice, then removed.
     */
    private SparseArray<BidResponsed> bidResponses = new SparseArray<BidResponsed>();

    public void onPrepare(final AdParam adParam) {

    }

    /**
     * Results arrive later through AdParam: onLoadData when ad data arrives, onNativeSuccess when
     * the video is ready to play, and onLoadFail on failure.
     */
    public void loadAd(final AdParam adParam) {
        if (adParam.isBidding())
        {
            loadBidAd(adParam);
        }
        else {
            loadVideoAd(adParam);
        }
    }
    private void loadBidAd(final AdParam adParam)
    {
        Logger.d(MobivistaAdapter.TAG, "id=" + adParam.getId() + ",adParam.getCode()" + adParam.getCode());
        // The BidManager requests a price for this placement code, and the handler from
        // HandlerManager is the one that later loads the ad from the winning token.
        final BidManager bidManager = new BidManager( "", adParam.getCode());
        final MBBidRewardVideoHandler bidHandler = HandlerManager.getInstance().getBidRewardVideoHandler(AdCoordinator.getAdManager().getApplication(), "", adParam.getCode());
        bidManager.setBidListener(new BidListennning() {
            @Override
            public void onSuccessed(final BidResponsed responsed) {
                Logger.info(MobivistaAdapter.TAG, "MVAgent Video   bid onSuccessed");
                final String token = responsed.getBidToken();
                // The price string is parsed as a float, scaled by 100 and by 6.5, then truncated
                // to int; for example, "0.5" gives 0.5*100*6.5 = 325. A price that is not numeric
                // throws NumberFormatException inside this listener.
                int ecpm = (int)(Float.parseFloat(responsed.getPrice())*100.0f*6.5);
                Logger.info(MobivistaAdapter.TAG, "MVAgent Video   bid onSuccessed1--"+ecpm);
                // The callback is set before the eCPM is reported on the step below, so it is in
                // place when the outcome for this price comes back.
                adParam.setCallback(new AdParam.LoadCallback() {
                    @Override
                    public void onSuccess() {
                        Logger.info(MobivistaAdapter.TAG, "MVAgent Video  bid onWin--");
                        // The bid was won. Loading from the token starts the download that the
                        // listener below follows, and the response is kept so that showAd or
                        // releaseAd can send its notice.
                        bidHandler.loadFromBid(token);
                        bidResponses.put(adParam.getId(),responsed);
                    }

                    @Override
                    public void onFail() {
                        // The bid was lost. The loss notice goes out here and the response is
                        // never stored, so releaseAd sends nothing more for it.
                        Logger.info(MobivistaAdapter.TAG,"MVAgent Video  bid onFail--");
                        //调用接口告知投放loss，没中标
                        responsed.sendLossNotice(AdCoordinator.getAdManager().getApplication(),BidLossCode.bidPriceNotHighest());
                    }
                });
                adParam.onBiddingEcpm(ecpm);
            }

            @Override
            public void onFailed(String msg) {
                Logger.info(MobivistaAdapter.TAG,"MVAgent Video   bid onFailed :"+msg);
                //未请求到
                adParam.onBiddingEcpm(0);
            }
        });
        bidManager.bid();
        // Load events and onReward go to the adParam captured by this closure, while show, click
        // and close events go to currentAd.
        bidHandler.setRewardVideoListener(new RewardVideoListener() {
            @Override
            public void onAdShow(MBridgeIds mBridgeIds) {
                Logger.d(MobivistaAdapter.TAG, "MVAgent Video bid onAdVideoShow,id="+currentAd.getId());
                currentAd.onSelfShow();
            }

            @Override
            public void onAdClose(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
                Logger.d(MobivistaAdapter.TAG, "MVAgent Video bid Close.RewardName:" + rewardInfo.getRewardName() + " RewardAmout:" + rewardInfo.getRewardAmount() + " isCompleteView:" + rewardInfo.isCompleteView()+",id="+currentAd.getId());
                if (currentAd != null) {
                    // A close counts as success only when the video was watched to the end;
                    // otherwise it is reported as an open failure, and the close is reported in
                    // both cases.
                    if (rewardInfo.isCompleteView()) {
                        currentAd.onOpenSuccess();
                    } else {
                        currentAd.onOpenFailSimple("", "video is not complete");
                    }
                    currentAd.onCloseAd();
                }
            }

            @Override
            public void onShowFail(MBridgeIds mBridgeIds, String s) {
                Logger.error(MobivistaAdapter.TAG, "MVAgent Video bid Show Fail.errorMsg:" + s+",id="+currentAd.getId());
                currentAd.onOpenFailSimple("", s);
            }

            @Override
            public void onVideoAdClicked(MBridgeIds mBridgeIds) {
                Logger.d(MobivistaAdapter.TAG, "MVAgent Video bid  Clicked,id="+currentAd.getId());
                if (currentAd != null) {
                    currentAd.onClick();
                }
            }

            @Override
            public void onVideoComplete(MBridgeIds mBridgeIds) {
                Logger.d(MobivistaAdapter.TAG, "MVAgent Video bid Complete,,id="+currentAd.getId());
            }

            @Override
            public void onEndcardShow(final MBridgeIds mBridgeIds) {
                Logger.d(MobivistaAdapter.TAG, "MVAgent Video bid onEndcardShow,,id="+currentAd.getId());
                // The reward goes to the adParam this handler was loaded for, not to currentAd.
                adParam.onReward();
            }

            @Override
            public void onLoadSuccess(final MBridgeIds mBridgeIds) {
                // Ad data has arrived, but the ad cannot be shown until onVideoLoadSuccess stores
                // the handler.
                adParam.onLoadData();
                Logger.warn(MobivistaAdapter.TAG, "MVAgent Video ad bid loads successfully, but not ready to be displayed,need to wait download video");
            }

            @Override
            public void onVideoLoadSuccess(final MBridgeIds mBridgeIds) {
                Logger.d(MobivistaAdapter.TAG, bidHandler.getRequestId()+ "MVAgent Video load success" + ",id="+adParam.getId());
                // The request id is saved in the extras before success is reported, so it is
                // already present when onNativeSuccess fires.
                adParam.putExtra("request_id",bidHandler.getRequestId());
                // This is the only place a bid handler becomes available to showAd; an ad whose
                // video never finishes downloading cannot be shown.
                bidHandlers.put(adParam.getId(),bidHandler);
                adParam.onNativeSuccess();
            }

            @Override
            public void onVideoLoadFail(MBridgeIds mBridgeIds, String s) {
                Logger.error(MobivistaAdapter.TAG, "MVAgent Video bid load fail. errorMsg:" + s+",id="+adParam.getId());
                adParam.onLoadFail("",s);
            }
        });
    }
    private void loadVideoAd(final AdParam adParam) {
        Logger.d(MobivistaAdapter.TAG, "id=" + adParam.getId() + ",adParam.getCode()" + adParam.getCode());
        // This path has no price step and starts the load with load() at the end. Its listener
        // mirrors the bidding one.
        final MBRewardVideoHandler videoHandler = HandlerManager.getInstance().getRewardVideoHandler(AdCoordinator.getAdManager().getApplication(), "", adParam.getCode());
        videoHandler.setRewardVideoListener(new RewardVideoListener() {
            @Override
            public void onAdShow(MBridgeIds mBridgeIds) {
                Logger.d(MobivistaAdapter.TAG, "MVAgent Video onAdVideoShow,id="+currentAd.getId());
                currentAd.onSelfShow();
            }

            @Override
            public void onAdClose(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
                Logger.d(MobivistaAdapter.TAG, "MVAgent Video Close.RewardName:" + rewardInfo.getRewardName() + " RewardAmout:" + rewardInfo.getRewardAmount() + " isCompleteView:" + rewardInfo.isCompleteView()+",id="+currentAd.getId());
                if (currentAd != null) {
                    if (rewardInfo.isCompleteView()) {
                        currentAd.onOpenSuccess();
                    } else {
                        currentAd.onOpenFailSimple("", "video is not complete");
                    }
                    currentAd.onCloseAd();
                }
            }

            @Override
            public void onShowFail(MBridgeIds mBridgeIds, String s) {
                Logger.error(MobivistaAdapter.TAG, "MVAgent Video Show Fail.errorMsg:" + s+",id="+currentAd.getId());
                currentAd.onOpenFailSimple("", s);
            }

            @Override
            public void onVideoAdClicked(MBridgeIds mBridgeIds) {
                Logger.d(MobivistaAdapter.TAG, "MVAgent Video Clicked,id="+currentAd.getId());
                if (currentAd != null) {
                    currentAd.onClick();
                }
            }

            @Override
            public void onVideoComplete(MBridgeIds mBridgeIds) {
                Logger.d(MobivistaAdapter.TAG, "MVAgent Video Complete,,id="+currentAd.getId());
            }

            @Override
            public void onEndcardShow(final MBridgeIds mBridgeIds) {
                // As on the bidding path, the reward goes to the adParam captured at load time.
                adParam.onReward();
            }

            @Override
            public void onLoadSuccess(final MBridgeIds mBridgeIds) {
                adParam.onLoadData();
                Logger.warn(MobivistaAdapter.TAG, "MVAgent Video ad loads successfully, but not ready to be displayed,need to wait download video");
            }

            @Override
            public void onVideoLoadSuccess(final MBridgeIds mBridgeIds) {
                Logger.d(MobivistaAdapter.TAG, videoHandler.getRequestId()+"MVAgent Video load success" + ",id="+adParam.getId());
                adParam.putExtra("request_id",videoHandler.getRequestId());
                // This is the only place a non-bidding handler becomes available to showAd.
                videoHandlers.put(adParam.getId(),videoHandler);
                adParam.onNativeSuccess();
            }

            @Override
            public void onVideoLoadFail(MBridgeIds mBridgeIds, String s) {
                Logger.error(MobivistaAdapter.TAG, "MVAgent Video load fail. errorMsg:" + s+",id="+adParam.getId());
                adParam.onLoadFail("",s);
            }
        });
        videoHandler.load();
    }



    /**
     * Drops the stored handler for the id. On the bidding path, a response that is still held
     * means the ad won but was never shown, so a loss notice is sent before it is removed. A null
     * adParam does nothing.
     */
    public void releaseAd(AdParam adParam) {
        if (adParam != null) {
            if (adParam.isBidding()) {
                if (bidResponses.get(adParam.getId()) != null) {
                    bidResponses.get(adParam.getId()).sendLossNotice(AdCoordinator.getAdManager().getApplication(),BidLossCode.bidPriceNotHighest());
                    bidResponses.remove(adParam.getId());
                }
                bidHandlers.remove(adParam.getId());
            } else {
                videoHandlers.remove(adParam.getId());
            }
        }
    }



    public void showAd(AdParam adParam) {
        // Set before showing, so the display callbacks of the handler reach this ad.
        currentAd = adParam;
        Logger.d(MobivistaAdapter.TAG, "MVAgent 最终播放"+adParam.getCode() +"adParam.isBidding = "+adParam.isBidding()+".adParam.getId"+adParam.getId());
        if(adParam.isBidding()){
            MBBidRewardVideoHandler bidHandler = bidHandlers.get(adParam.getId());
            // The handler is removed before the null check, so each loaded handler can be shown
            // only once; a second showAd for the same id takes the not-ready branch.
            bidHandlers.remove(currentAd.getId());
            if (bidHandler != null) {
                Logger.d(MobivistaAdapter.TAG, "MVAgent 最终播放"+adParam.getCode());
                // The extra JSON carries tradeId and sid and is passed along with the Android id.
                // A JSONException is only printed, so the show goes ahead with whatever fields
                // were added.
                JSONObject extraOb = new JSONObject();
                try {
                    extraOb.put("tradeId", adParam.getTradeId());
                    extraOb.put("sid", adParam.getSid());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The win notice is sent and the response removed before showing, so a later
                // releaseAd for this id sends no loss notice.
                if (bidResponses.get(adParam.getId()) != null) {
                    bidResponses.get(adParam.getId()).sendWinNotice(AdCoordinator.getAdManager().getApplication());
                    bidResponses.remove(adParam.getId());
                }
                bidHandler.showFromBid(Utils.get_androidid(), extraOb.toString());
            }else {
                // No ready handler: the ad reports an open failure and then a close, the same pair
                // of events a normal close would give.
                adParam.onOpenFailSimple("", "openVideo not ready or video is null!");
                adParam.onCloseAd();

                Logger.info(MobivistaAdapter.TAG, "MVAgent openVideo not ready!");
            }
        }else{
            // Same single-use rule as the bidding path, with no win notice.
            MBRewardVideoHandler videoHandler = videoHandlers.get(adParam.getId());
            videoHandlers.remove(currentAd.getId());
            if (videoHandler != null) {
                Logger.d(MobivistaAdapter.TAG, "MVAgent 最终播放"+adParam.getCode());
                JSONObject extraOb = new JSONObject();
                try {
                    extraOb.put("tradeId", adParam.getTradeId());
                    extraOb.put("sid", adParam.getSid());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                videoHandler.show(Utils.get_androidid(), extraOb.toString());
            }else {
                adParam.onOpenFailSimple("", "openVideo not ready or video is null!");
                adParam.onCloseAd();

                Logger.info(MobivistaAdapter.TAG, "MVAgent openVideo not ready!");
            }
        }
    }


}
