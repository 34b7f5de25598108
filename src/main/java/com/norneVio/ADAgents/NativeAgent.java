/*
 * Loads one native video ad per AdParam, either through a bid request followed by a token load or
 * through a direct load, and turns the first returned Campaign into a NativeData carrying an
 * inflated media layout. The SDK handlers and bid responses are kept in SparseArrays keyed by the
 * AdParam id between the load and the later bindView, close and release calls, so the same id must
 * be used throughout. In the bidding path bid() only reports an ecpm through onBiddingEcpm, and
 * the ad load starts when the coordinator calls the LoadCallback's onSuccess. The win notice goes
 * out when the view is bound; a lost auction or a release before binding sends a loss notice
 * instead.
 */
package com.norneVio.ADAgents;

import static com.norneVio.adapter.MobivistaAdapter.TAG;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.ad.mtg.R;
import com.mbridge.msdk.mbbid.out.BidListennning;
import com.mbridge.msdk.mbbid.out.BidLossCode;
import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.mbbid.out.BidResponsed;
import com.mbridge.msdk.nativex.view.MBMediaView;
import com.mbridge.msdk.out.Campaign;
import com.mbridge.msdk.out.Frame;
import com.mbridge.msdk.out.MBBidNativeHandler;
import com.mbridge.msdk.out.MBNativeHandler;
import com.mbridge.msdk.out.NativeListener;
import com.mbridge.msdk.out.OnMBMediaViewListener;
import com.brilavan.ad.common.AdCoordinator;
import com.brilavan.ad.common.AdParam;
import com.brilavan.ad.common.AdParam.CloseListener;
import com.brilavan.ad.common.AdParam.LoadCallback;
import com.brilavan.ad.nat.NativeData;
import com.brilavan.ad.nat.NativeAdHolder;
import com.brilavan.core.common.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NativeAgent {

    /**
     * Bidding-path handlers keyed by AdParam id; put when the SDK reports a load, read back in
     * bindView to register the view, and removed on close or release.
     */
    private SparseArray<MBBidNativeHandler> bidHandlers = new SparseArray<>();
    /**
     * Non-bidding handlers, kept by id on the same terms as bidHandlers.
     */
    private SparseArray<MBNativeHandler> nativeHandlers = new SparseArray<>();
    /**
     * Bid responses whose auction was won and whose load has started. Each entry is removed right
     * after its win or loss notice is sent, so this map never notifies the same response twice.
     */
    private SparseArray<BidResponsed> bidResponses = new SparseArray<>();

    /**
     * The handler and its listener are built here, but this method only asks for a bid; the token
     * load happens later inside the LoadCallback.
     */
    private void loadBidNative(final AdParam adParam) {
        Logger.error(TAG, " MVNativeAgent  bid  Load = " + adParam.getId());

        Map<String, Object> properties = MBBidNativeHandler.getNativeProperties("", adParam.getCode());
        // Asks for a single ad; only campaigns.get(0) is used below in any case.
        properties.put("ad_num", 1);
        properties.put("native_video_width", 720);
        properties.put("native_video_height", 480);
        properties.put("videoSupport", true);

        // Created before bidding so the LoadCallback closure can call bidLoad on this same
        // instance once the bid is won.
        final MBBidNativeHandler bidHandler = new MBBidNativeHandler(properties, AdCoordinator.getAdManager().getApplication());

        bidHandler.setAdListener(new NativeListener.NativeAdListener() {
            @Override
            public void onAdLoaded(List<Campaign> campaigns, int i) {
                Logger.error(TAG, " MVNativeAgent bid  onAdLoaded = " + adParam.getId());
                // Registered before the empty-list check. If the list is empty, the load fails
                // and its release drops the handler.
                bidHandlers.put(adParam.getId(), bidHandler);

                // A null or empty campaign list reports a load failure instead of building
                // NativeData.
                if (campaigns != null && campaigns.size() > 0) {
                    final Campaign campaign = campaigns.get(0);

                    // NativeData fields are copied from the campaign, and the render type is
                    // always set to video.
                    final NativeData nativeAdParam = new NativeData(AdCoordinator.getAdManager().getApplication(), adParam);
                    nativeAdParam.setSourceData(campaign);
                    nativeAdParam.setDesc(campaign.getAppDesc());
                    nativeAdParam.setRenderType("video");
                    nativeAdParam.setTitle(campaign.getAppName());
                    nativeAdParam.setIconUrl(campaign.getIconUrl());
                    // The image list holds only the campaign's single image URL.
                    List<String> tempList = new ArrayList<>();
                    tempList.add(campaign.getImageUrl());
                    nativeAdParam.setImageList(tempList);

                    Logger.debug(TAG, campaign.getType() + " MVNativeAgent  onAdLoaded" + campaign.getImageUrl());

                    LayoutInflater _inflater = LayoutInflater.from(AdCoordinator.getAdManager().getApplication());
                    // A fresh default layout is inflated per ad, so each NativeData gets its own
                    // MBMediaView instance.
                    View native_default_layout = _inflater.inflate(R.layout.mtg_native_default, null);

                    final MBMediaView view = native_default_layout.findViewById(R.id.mtg_media_view);

                    view.setAllowVideoRefresh(true);
                    view.setAllowLoopPlay(true);
                    view.setProgressVisibility(true);

                    // The campaign is bound to the media view, but the whole inflated layout, not
                    // just the MBMediaView, is handed to NativeData as its media view.
                    view.setNativeAd(campaign);
                    nativeAdParam.setMediaView(native_default_layout);

                    // Only onVideoAdClicked does anything here, forwarding to adParam.onClick just
                    // as the handler's own onAdClick does, so a click may be reported through
                    // either listener.
                    view.setOnMediaViewListener(new OnMBMediaViewListener() {
                        @Override
                        public void onFinishRedirection(Campaign arg0, String arg1) {
                        }


                        @Override
                        public void onRedirectionFailed(Campaign arg0, String arg1) {
                        }


                        @Override
                        public void onEnterFullscreen() {
                        }


                        @Override
                        public void onExitFullscreen() {
                        }


                        @Override
                        public void onStartRedirection(Campaign arg0, String arg1) {
                        }


                        @Override
                        public void onVideoAdClicked(Campaign campaign) {
                            Logger.error(TAG, " MVNativeAgent  onAdClick1  ");
                            adParam.onClick();
                        }


                        @Override
                        public void onVideoStart() {
                        }
                    });

                    // bindView runs when the ad is displayed. It looks up the handler by id, so it
                    // relies on the entry from onAdLoaded still being present, that is, on close
                    // or release not having run first.
                    nativeAdParam.setViewBinder(new NativeData.ViewBinder() {
                        @Override
                        public void bindView(NativeAdHolder nativeAdHolder, List<View> templateView, FrameLayout.LayoutParams params) {
                            // registerView
                            Logger.debug(TAG, "MVNativeAgent bid registerAd");

                            bidHandlers.get(adParam.getId()).registerView(nativeAdHolder.getRootView(), templateView, campaign);

                            // The win notice is sent only once the view is bound, then the entry
                            // is removed so a later release does not also send a loss notice for
                            // this shown ad.
                            if (bidResponses.get(adParam.getId()) != null) {
                                bidResponses.get(adParam.getId()).sendWinNotice(AdCoordinator.getAdManager().getApplication());
                                bidResponses.remove(adParam.getId());
                            }
                        }
                    });

                    // Closing drops the handler and destroys the media view; the bid response map
                    // is left untouched here.
                    adParam.setCloseListener(new CloseListener() {
                        @Override
                        public void onClose() {
                            if (view != null) {
                                Logger.debug(TAG, "释放mbMediaView");
                                bidHandlers.remove(adParam.getId());
                                view.destory();
                            }
                        }
                    });

                    // Hands the finished NativeData to the coordinator; onLoadFail is the other
                    // possible outcome of this callback.
                    adParam.onNativeLoaded(nativeAdParam);
                } else {
                    adParam.onLoadFail("", "campaigns is empty");
                }
            }

            @Override
            public void onLoggingImpression(int i) {
                Logger.error(TAG, " MVNativeAgent  onLogUtilgingImpression  ");
            }

            @Override
            public void onAdFramesLoaded(List<Frame> list) {
            }

            @Override
            public void onAdLoadError(String s) {
                Logger.error(TAG, adParam.getSid() + " MVNativeAgent  onAdLoadError = " + s);
                // The SDK error message is used for both arguments of onLoadFail.
                adParam.onLoadFail(s, s);
            }

            @Override
            public void onAdClick(Campaign campaign) {
                Logger.error(TAG, " MVNativeAgent  onAdClick  ");
                adParam.onClick();
            }
        });

        // The bid is requested for the same ad code the handler was built with.
        BidManager bidManager = new BidManager("", adParam.getCode());
        bidManager.setBidListener(new BidListennning() {
            @Override
            public void onFailed(String s) {
                Logger.info(TAG, "MVNativeAgent loadMsg  bid onFailed :" + s);
                // A failed bid is reported as an ecpm of 0.
                adParam.onBiddingEcpm(0);
            }

            @Override
            public void onSuccessed(final BidResponsed bidResponse) {
                // Float.parseFloat throws NumberFormatException for a non-numeric price. Example:
                // price "0.5" gives 0.5 * 100 * 6.5 = 325.0, and the int cast truncates it to 325.
                float price = Float.parseFloat(bidResponse.getPrice());
                int ecpm = (int) (price * 100 * 6.5);

                Logger.info(TAG, "MVNativeAgent loadMsg  bid onSuccessed--" + ecpm + bidResponse.getCur());
                final String token = bidResponse.getBidToken();
                // The callback is installed before onBiddingEcpm, so it is already in place
                // whenever the coordinator answers the bid.
                adParam.setCallback(new LoadCallback() {
                    @Override
                    public void onSuccess() {
                        Logger.info(TAG, "MVAgent loadMsg  bid onWin--");
                        // The response is stored before bidLoad starts, so bindView or release can
                        // find it later.
                        bidResponses.put(adParam.getId(), bidResponse);
                        bidHandler.bidLoad(token);
                    }

                    @Override
                    public void onFail() {
                        Logger.info(TAG, "MVAgent loadMsg  bid onFail--");
                        // On a lost auction the loss notice is sent at once, the response is never
                        // stored, and the handler never loads.
                        bidResponse.sendLossNotice(AdCoordinator.getAdManager().getApplication(), BidLossCode.bidPriceNotHighest());
                    }
                });

                adParam.onBiddingEcpm(ecpm);
            }
        });
        // Starts the bid request; the result arrives in the listener set above.
        bidManager.bid();
    }

    /**
     * Non-bidding path: no auction, the ad is requested straight away by load() at the end of this
     * method.
     */
    private void loadNative(final AdParam adParam) {
        Logger.error(TAG, " MVNativeAgent   Load = " + adParam.getId());

        Map<String, Object> properties = MBNativeHandler.getNativeProperties("", adParam.getCode());
        properties.put("ad_num", 1);
        properties.put("native_video_width", 720);
        properties.put("native_video_height", 480);
        properties.put("videoSupport", true);

        final MBNativeHandler nativeHandler = new MBNativeHandler(properties, AdCoordinator.getAdManager().getApplication());

        nativeHandler.setAdListener(new NativeListener.NativeAdListener() {
            @Override
            public void onAdLoaded(List<Campaign> campaigns, int i) {
                Logger.error(TAG, nativeHandler.getRequestId() + " MVNativeAgent  onAdLoaded = " + adParam.getId());
                // onLoadData and the request_id extra are set even when the campaign list turns
                // out to be empty, which then fails the load.
                nativeHandlers.put(adParam.getId(), nativeHandler);
                adParam.onLoadData();
                // Records the handler's request id on the AdParam as the request_id extra.
                adParam.putExtra("request_id", nativeHandler.getRequestId());

                if (campaigns != null && campaigns.size() > 0) {
                    final Campaign campaign = campaigns.get(0);
                    final NativeData nativeAdParam = new NativeData(AdCoordinator.getAdManager().getApplication(), adParam);
                    nativeAdParam.setSourceData(campaign);
                    nativeAdParam.setDesc(campaign.getAppDesc());
                    nativeAdParam.setRenderType("video");
                    nativeAdParam.setTitle(campaign.getAppName());
                    nativeAdParam.setIconUrl(campaign.getIconUrl());
                    List<String> tempList = new ArrayList<>();
                    tempList.add(campaign.getImageUrl());
                    nativeAdParam.setImageList(tempList);

                    Logger.debug(TAG, campaign.getType() + " MVNativeAgent  onAdLoaded" + campaign.getImageUrl());

                    LayoutInflater _inflater = LayoutInflater.from(AdCoordinator.getAdManager().getApplication());
                    View native_default_layout = _inflater.inflate(R.layout.mtg_native_default, null);

                    final MBMediaView view = native_default_layout.findViewById(R.id.mtg_media_view);

                    view.setAllowVideoRefresh(true);
                    view.setAllowLoopPlay(true);
                    view.setProgressVisibility(true);

                    view.setNativeAd(campaign);
                    nativeAdParam.setMediaView(native_default_layout);

                    view.setOnMediaViewListener(new OnMBMediaViewListener() {
                        @Override
                        public void onFinishRedirection(Campaign arg0, String arg1) {
                        }


                        @Override
                        public void onRedirectionFailed(Campaign arg0, String arg1) {
                        }


                        @Override
                        public void onEnterFullscreen() {
                        }


                        @Override
                        public void onExitFullscreen() {
                        }


                        @Override
                        public void onStartRedirection(Campaign arg0, String arg1) {
                        }


                        @Override
                        public void onVideoAdClicked(Campaign campaign) {
                            Logger.error(TAG, " MVNativeAgent  onAdClick1  ");
                            adParam.onClick();
                        }


                        @Override
                        public void onVideoStart() {
                        }
                    });

                    // Registers the view with the non-bidding handler stored for this id; no win
                    // or loss notices exist on this path.
                    nativeAdParam.setViewBinder(new NativeData.ViewBinder() {
                        @Override
                        public void bindView(NativeAdHolder nativeAdHolder, List<View> templateView, FrameLayout.LayoutParams params) {
                            // registerView
                            Logger.debug(TAG, "MVNativeAgent registerAd" + nativeHandlers.get(adParam.getId()));

                            nativeHandlers.get(adParam.getId()).registerView(nativeAdHolder.getRootView(), templateView, campaign);
                        }
                    });

                    // Same close handling as the bidding path: drop the handler, then destroy the
                    // media view.
                    adParam.setCloseListener(new CloseListener() {
                        @Override
                        public void onClose() {
                            if (view != null) {
                                nativeHandlers.remove(adParam.getId());
                                Logger.debug(TAG, "释放mbMediaView");
                                view.destory();
                            }
                        }
                    });

                    adParam.onNativeLoaded(nativeAdParam);
                } else {
                    adParam.onLoadFail("", "campaigns is empty");
                }
            }

            @Override
            public void onLoggingImpression(int i) {
                Logger.error(TAG, " MVNativeAgent  onLogUtilgingImpression  ");
            }

            @Override
            public void onAdFramesLoaded(List<Frame> list) {
            }

            @Override
            public void onAdLoadError(String s) {
                Logger.error(TAG, adParam.getSid() + " MVNativeAgent  onAdLoadError = " + s);
                adParam.onLoadFail(s, s);
            }

            @Override
            public void onAdClick(Campaign campaign) {
                Logger.error(TAG, " MVNativeAgent  onAdClick  ");
                adParam.onClick();
            }
        });
        // Starts the request; everything after it happens in the listener callbacks.
        nativeHandler.load();
    }

    /**
     * Picks the path from isBidding; release dispatches on the same flag, so it must be given an
     * AdParam whose flag has not changed since load.
     */
    public void load(AdParam adParam) {
        if (adParam.isBidding()) {
            loadBidNative(adParam);
        } else {
            loadNative(adParam);
        }

    }

    /**
     * A null AdParam is ignored. For bidding ads a response that was never bound gets a loss
     * notice with the price-not-highest code. Only map entries are dropped here; the media view is
     * destroyed only by the close listener.
     */
    public void release(AdParam adParam){
        if (adParam!=null){
            if (adParam.isBidding()) {
                if (bidResponses.get(adParam.getId())!=null) {
                    bidResponses.get(adParam.getId()).sendLossNotice(AdCoordinator.getAdManager().getApplication(), BidLossCode.bidPriceNotHighest());
                    bidResponses.remove(adParam.getId());
                }
                bidHandlers.remove(adParam.getId());
            } else {
                nativeHandlers.remove(adParam.getId());
            }
        }
    }
}
