package com.brilavan.ad.common;

import android.app.Activity;
import android.text.TextUtils;

import com.brilavan.ad.nat.NativeData;
import com.brilavan.ad.nat.base.BaseNativeView;
import com.brilavan.ad.nat.view.BannerAdView;
import com.brilavan.ad.nat.view.IconGifAdView;
import com.brilavan.ad.nat.view.MsgEmbeddedAdView;
import com.brilavan.ad.nat.view.NativeMsgView;
import com.brilavan.ad.nat.view.NativePlaqueView;
import com.brilavan.ad.nat.view.NativeSplashView;
import com.brilavan.ad.nat.view.NativeYuansView;
import com.brilavan.ad.nat.view.NewYearBannerView;
import com.brilavan.ad.nat.view.NewYearPlaqueView;
import com.brilavan.core.common.utils.Logger;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The native data loaded for ad items, by item id, and the native views showing them. Opening an
 * item picks its view: "yuans" items a NativeYuansView, natSplash a NativeSplashView; by open type
 * "plaque" a NativePlaqueView (NewYearPlaqueView for subStyle 16 and 17), "banner" a BannerAdView
 * (NewYearBannerView for 16 and 17), "icon" an IconGifAdView; any other item a MsgEmbeddedAdView
 * when it carries "view_json", else a NativeMsgView.
 */
public class NativeAdCache {
    private static final NativeAdCache instance = new NativeAdCache();
    /**
     * Both maps are keyed by item id. Data can exist without a view (loaded, not yet shown), and a
     * view without data (after remove()).
     */
    private final ConcurrentHashMap<Integer, NativeData> cache = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Integer, BaseNativeView> views = new ConcurrentHashMap<>();

    public static NativeAdCache getInstance() {
        return instance;
    }

    public NativeData getCachedData(int id) {
        return cache.get(id);
    }

    public void cacheData(int id, NativeData data) {
        cache.put(id, data);
    }

    /**
     * Returns false for a null item instead of throwing.
     */
    public boolean hasCached(AdParam adParam) {
        return adParam != null && cache.containsKey(adParam.getId());
    }

    /**
     * Drops the item's data (it will not be shown again); a view showing it stays.
     */
    public void remove(int id) {
        cache.remove(id);
    }

    /**
     * Closes the view showing the item, if any, and drops its data.
     */
    public void removeById(int id) {
        cache.remove(id);
        BaseNativeView view = views.remove(id);
        if (view != null) {
            view.closeAd();
        }
    }

    /**
     * Drops the data of the position's items and closes the views showing them (a click has
     * already dropped the data of a shown item).
     */
    public void removeByPosition(String positionName) {
        // Removing entries while iterating is allowed: ConcurrentHashMap iterators are weakly
        // consistent and never throw ConcurrentModificationException.
        for (NativeData data : cache.values()) {
            if (TextUtils.equals(positionName, data.getAdParam().getPositionName())) {
                removeById(data.getAdParam().getId());
            }
        }
        // This second pass catches views whose data is already gone. Their position comes from the
        // coordinator's item, and an id the coordinator no longer knows is left as it is.
        for (Integer id : views.keySet()) {
            AdParam adParam = AdCoordinator.getAdManager().findAdParamById(id);
            if (adParam != null && TextUtils.equals(positionName, adParam.getPositionName())) {
                removeById(id);
            }
        }
    }

    /**
     * Shows the data cached for the item; an item without data fails to open.
     */
    public boolean loadNativeAd(AdParam adParam, AdEvent event) {
        NativeData data = cache.get(adParam.getId());
        // Missing data counts as an open failure with an empty network code; nothing is thrown.
        if (data == null) {
            adParam.onOpenFailSimple("", "native data is null");
            return false;
        }
        return showNativeData(data, event);
    }

    public boolean showNativeData(NativeData data, AdEvent event) {
        AdParam adParam = data.getAdParam();
        // Without an event the coordinator builds one for the item, so cached data can be shown
        // without a caller-supplied event.
        if (event == null) {
            event = AdCoordinator.getAdManager().createAdListener(adParam);
        }
        Activity activity = event.getActivity();
        if (activity == null) {
            adParam.onOpenFailSimple("", "activity is null");
            return false;
        }
        BaseNativeView view = createView(activity, data);
        Logger.d("ad-manager", "show native id=" + adParam.getId() + " in " + view.getClass().getSimpleName());
        // A view that cannot be placed is not kept, so removeById will never close it. showAd also
        // returns true while a picture is still loading, and that view is kept.
        if (!view.showAd(event)) {
            return false;
        }
        // Any earlier view stored under the same id is replaced without being closed.
        views.put(adParam.getId(), view);
        return true;
    }

    /**
     * Order matters. The item type is checked before the open type, so a "yuans" item opened as
     * "banner" still gets a NativeYuansView. subStyle 16 or 17 changes only plaque and banner.
     */
    private BaseNativeView createView(Activity activity, NativeData data) {
        AdParam adParam = data.getAdParam();
        String openType = adParam.getOpenType();
        boolean newYear = adParam.getSubStyle() == 16 || adParam.getSubStyle() == 17;
        if ("yuans".equals(adParam.getType())) {
            return new NativeYuansView(activity, data);
        } else if ("natSplash".equals(adParam.getType()) || "splash".equals(openType) || "natSplash".equals(openType)) {
            return new NativeSplashView(activity, data);
        } else if ("plaque".equals(openType)) {
            return newYear ? new NewYearPlaqueView(activity, data) : new NativePlaqueView(activity, data);
        } else if ("banner".equals(openType) || "natBanner".equals(openType)) {
            return newYear ? new NewYearBannerView(activity, data) : new BannerAdView(activity, data);
        } else if ("icon".equals(openType)) {
            return new IconGifAdView(activity, data);
        } else if (!TextUtils.isEmpty(adParam.getParam("view_json"))) {
            return new MsgEmbeddedAdView(activity, data);
        }
        return new NativeMsgView(activity, data);
    }
}
