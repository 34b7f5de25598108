/*
 * Loads and shows unified banner ads along two paths chosen by adParam.isBidding(). Bidding
 * requests load in requestBanner, report their ECPM from onADReceive and install a callback whose
 * win reports native success; showBanner then calls reportWin and places the preloaded view.
 * Non-bidding requests report success in requestBanner right away and only load inside showBanner.
 * In both paths the banner moves from bannerViews into a white container kept in containers, which
 * destroyBanner later tears down.
 */
package com.norneVio.ADAgents;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.ad.gdt.R;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;
import com.brilavan.ad.common.AdCoordinator;
import com.brilavan.ad.common.AdEvent;
import com.brilavan.ad.common.AdParam;
import com.brilavan.core.common.view.ViewUtils;
import com.brilavan.core.common.utils.Logger;
import com.brilavan.core.kinetic.adconfig.VigameConfig;

public class GdtBannerAgent extends GdtBiddingReporter{
    /**
     * Shown banner containers by ad id; destroyBanner reads and clears them.
     */
    private final SparseArray<FrameLayout> containers = new SparseArray<>();
    /**
     * Banners loaded but not yet shown, by ad id; showBanner removes the entry once the view is
     * placed, so loss reporting no longer finds it.
     */
    private final SparseArray<UnifiedBannerView> bannerViews = new SparseArray<>();
    /**
     * Most recently created banner, read by onADReceive for request_id and the APK info URL.
     */
    private UnifiedBannerView bannerView;

    // Banner keeps a 6.4:1 ratio; orientation 0 uses half the screen width.
    private FrameLayout.LayoutParams createLayoutParams(Activity activity){
        // Example: a 1080-pixel-wide display gives 1080 x 169 (1080 / 6.4 = 168.75, rounded), or
        // 540 x 84 when orientation is 0.
        Point point = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(point);
        FrameLayout.LayoutParams params = null;
        if(VigameConfig.getInstance().getOrientation() == 0){
            params = new FrameLayout.LayoutParams(point.x / 2, Math.round(point.x /6.4f /2));
        }else{
            params = new FrameLayout.LayoutParams(point.x, Math.round(point.x /6.4f));
        }
        params.gravity = Gravity.CENTER;
        return params;
    }

    /**
     * Creates the banner with the current activity and the request's code, starts loading, and
     * records the view under the request id; a repeated id replaces the earlier entry and the
     * bannerView field.
     */
    private void loadBanner(final AdParam adParam){
        UnifiedBannerView unifiedBannerView = new UnifiedBannerView(AdCoordinator.getAdManager().getCurrentActivity(), adParam.getCode(), new UnifiedBannerADListener() {
            @Override
            public void onNoAD(AdError adError) {
                // Non-bidding banners load at show time, so a miss is an open failure; bidding
                // banners fail at the load stage.
                if(!adParam.isBidding()){
                    Logger.i("ad-gdt", "GDTUnifiedAgent     unified banner load fail,errorCode=" + adError.getErrorCode() +",errorMsg="+adError.getErrorMsg());
                    adParam.onOpenFailSimple(String.valueOf(adError.getErrorCode()), adError.getErrorMsg());
                }else{
                    Logger.i("ad-gdt", "GDTUnifiedAgent     unified banner load fail,errorCode=" +adParam.getSid()+ adError.getErrorCode() +",errorMsg="+adError.getErrorMsg());
                    adParam.onLoadFail(String.valueOf(adError.getErrorCode()), adError.getErrorMsg());
                }
            }

            @Override
            public void onADReceive() {
                Logger.i("ad-gdt", "GDTUnifiedAgent     unified banner load success");
                // request_id is copied onto the request and ad data reported only when the extra
                // info carries a non-empty id.
                if(bannerView!=null&&bannerView.getExtraInfo()!=null&&!TextUtils.isEmpty((String)bannerView.getExtraInfo().get("request_id")))
                {
                     adParam.putExtra("request_id",(String)bannerView.getExtraInfo().get("request_id"));
                    String url = bannerView.getApkInfoUrl();
                    Logger.i("ad-gdt", "GDT url"+url);
                    GdtUtils.reportAdData(adParam, url);
                }
                if(adParam.isBidding()) {
                    // Looks up the banner stored by loadBanner; a missing entry ends as a load
                    // failure.
                    UnifiedBannerView unifiedBannerView = bannerViews.get(adParam.getId());
                    if (unifiedBannerView == null) {
                        adParam.onLoadFail("", "unifiedBannerView==null");
                        return;
                    }
                    // Installed before the ECPM is reported so the auction outcome can reach it: a
                    // win reports native success, a loss goes to reportLoss with the held banners.
                    adParam.setCallback(new AdParam.LoadCallback() {
                        @Override
                        public void onSuccess() {
                            Logger.i("ad-gdt", "GDTUnifiedAgent     unified banner bid onWin");
                            adParam.onNativeSuccess();
                        }

                        @Override
                        public void onFail() {
                            Logger.i("ad-gdt", "GDTUnifiedAgent     unified banner bid onFail");
                            reportLoss(bannerViews, adParam);
                        }
                    });
                    // An ECPM of -1 fails the load with a configuration-check message instead of
                    // entering the auction.
                    if (unifiedBannerView.getECPM() == -1) {
                        adParam.onLoadFail("", "请检查一下bid源是否配错");
                        return;
                    }
                    adParam.onBiddingEcpm(unifiedBannerView.getECPM());
                }
            }

            @Override
            public void onADExposure() {
                // Exposure is the point where both self-show and open success are reported.
                Logger.i("ad-gdt", "GDTUnifiedAgent     unified banner show");
                adParam.onSelfShow();
                adParam.onOpenSuccess();
            }

            @Override
            public void onADClosed() {
                Logger.i("ad-gdt", "GDTUnifiedAgent     unified banner close");
                destroyBanner(adParam);

            }

            @Override
            public void onADClicked() {
                Logger.i("ad-gdt", "GDTUnifiedAgent     unified banner clicked");
                adParam.onClick();
            }

            @Override
            public void onADLeftApplication() {

            }
        });
        this.bannerView=unifiedBannerView;
        unifiedBannerView.loadAD();
        bannerViews.put(adParam.getId(),unifiedBannerView);

    }

    /**
     * Releasing only sends a loss notice for any banner still held under this id.
     */
    public void releaseBanner(final AdParam adParam){
            reportLoss(bannerViews, adParam);
    }

    public void showBanner(final AdParam adParam, AdEvent adEvent){
        // Without an event activity there is nowhere to attach the banner, so the request fails as
        // an open failure and nothing loads.
        if(adEvent == null || adEvent.getActivity() == null){
            adParam.onOpenFailSimple("","container or container's activity is null");
            Logger.d("ad-gdt", "GDTUnifiedAgent     container or container's activity is null");
            return;
        }
        // Non-bidding banners start loading here; bidding banners were loaded by requestBanner and
        // get reportWin before display.
        if(!adParam.isBidding()) {
            loadBanner(adParam);
        }else{
            reportWin(bannerViews,adParam);
        }
        FrameLayout frameLayout = new FrameLayout(adEvent.getActivity());
        frameLayout.setBackgroundColor(Color.WHITE);

        frameLayout.setId(R.id.dn_id_banner);
        // Adds whichever banner is held under this id; the container is built without waiting for
        // the load to return.
        frameLayout.addView(bannerViews.get(adParam.getId()), createLayoutParams(adEvent.getActivity()));

        adEvent.addAdView(frameLayout, "banner");
        // Ownership passes from bannerViews to containers, so destroyBanner finds the view inside
        // its container.
        bannerViews.remove(adParam.getId());
        containers.put(adParam.getId(), frameLayout);
    }

    /**
     * Removes the container from its parent and sends the close event; a shown banner is no longer
     * in bannerViews, so it is destroyed from its container.
     */
    public void destroyBanner(final AdParam adParam){
        ViewUtils.removeFromParent(containers.get(adParam.getId()));
        if (containers.get(adParam.getId()) != null && containers.get(adParam.getId()).getChildAt(0) instanceof UnifiedBannerView) {
            ((UnifiedBannerView) containers.get(adParam.getId()).getChildAt(0)).destroy();
        }
        containers.remove(adParam.getId());
            // Both map lookups are checked for null before destroy, and onCloseAd is sent whether
            // or not a view was found.
            if (bannerViews.get(adParam.getId()) != null) {
                bannerViews.get(adParam.getId()).destroy();
            }
        adParam.onCloseAd();
    }

    /**
     * Bidding banners load here, while non-bidding ones load at show time, so this just
     * reports success for them.
     */
    public void requestBanner(AdParam adParam){
          if(adParam.isBidding()) {
              loadBanner(adParam);
          }else{
              adParam.onNativeSuccess();
          }
    }
}
