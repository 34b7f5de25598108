/*
 * Central ad dispatcher for an Android app. It keeps a registry of ad requests (AdParam) keyed by
 * numeric id, a list of network adapters created by reflection from class names read at startup,
 * and per-activity overlay FrameLayouts that hold ad views. Requests arrive as JSON strings.
 * loadAd registers a param and has the adapter whose name matches the param's agent load it on a
 * background executor. The open, close, check, discard and bid-result calls find the registered
 * param by its "id" key and route it either to that adapter or to NativeAdCache. Lifecycle
 * callbacks are forwarded to every loaded adapter. Banner and message containers are hidden and
 * shown according to bannerMode, and the banner's width is remembered across a hide/show pair in
 * savedBannerWidth.
 */
package com.brilavan.ad.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.qq.e.base.IInApp;
import com.brilavan.ad.nat.NativeData;
import com.brilavan.core.common.base.SingletonBase;
import com.brilavan.core.common.module.ServiceRegistry;
import com.brilavan.core.common.utils.FileUtils;
import com.brilavan.core.common.utils.Logger;
import com.brilavan.core.common.utils.ExecutorUtils;
import com.brilavan.core.common.utils.MainThreadPoster;
import com.brilavan.core.kinetic.adconfig.VigameConfig;
import com.brilavan.core.kinetic.manager.CoreManager;
import com.brilavan.core.kinetic.jni.ADNative;
import com.brilavan.core.kinetic.report.ParamReporter;
import com.brilavan.core.kinetic.store.KineticParamStore;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import lib.price.json.utils.PriceUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Obtained through getAdManager. Its fields are shared with the runnables it hands to
 * ExecutorUtils and MainThreadPoster, which read and write them off the caller's thread.
 */
public final class AdCoordinator extends SingletonBase {

    // adapter类名静态列表
    private static final List<String> adapterClassNames = new ArrayList<String>();
    /**
     * Keyed by the decimal string of activity.hashCode(). Each inner map goes from position name
     * to container, and several names share one container: icon/miniVideo, banner/natBanner,
     * msg/yuans and splash/natSplash.
     */
    public ConcurrentHashMap<String, HashMap<String, FrameLayout>> layoutsByActivity = new ConcurrentHashMap<String, HashMap<String, FrameLayout>>();
    private Application application = null;
    // 适配器广告列表
    private List<BaseAdapter> adapters = new ArrayList<BaseAdapter>();
    /**
     * Filled by loadAd and emptied by clearExpiredAds and removeCachedAdParam. Every lookup by id
     * in this class reads this map.
     */
    private ConcurrentHashMap<Integer, AdParam> adParams = new ConcurrentHashMap<Integer, AdParam>();
    /**
     * Stays -1 until getAdLayout builds the first activity's banner container. showBanner falls
     * back to it when no width was saved by hideBanner.
     */
    private int bannerWidth = -1;
    /**
     * Only read by isAdEnabled; nothing in this class assigns it after initialisation.
     */
    private boolean adEnabled = true;
    // 1 = banner shown, 0 = banner hidden
    private int bannerVisibility = 1;
    /**
     * Chooses how banner and message containers are hidden. 0 (and any unlisted value) toggles
     * visibility, 1 shrinks the container to 1x1 pixel and leaves it visible, and 2 does both.
     * Nothing in this class assigns it.
     */
    private int bannerMode = 0;
    /**
     * -3 is a sentinel meaning "no width saved". It cannot be confused with MATCH_PARENT (-1) or
     * WRAP_CONTENT (-2). hideBanner stores the pre-shrink width here once, and showBanner restores
     * it and resets the field to -3.
     */
    private int savedBannerWidth = -3;

    public AdCoordinator() {
        new Handler(Looper.getMainLooper());
    }

    private AdParam findAdParam(HashMap<String, String> params) {
        return lookupAdParam(params, true);
    }

    /**
     * Returns null for a null map, a missing "id" key or an unregistered id. Integer.parseInt
     * throws NumberFormatException to the caller for a non-numeric id.
     */
    private AdParam lookupAdParam(HashMap<String, String> params,
                                  boolean replaceParams) {
        if (params == null)
            return null;
        String idStr = params.get("id");
        if (idStr == null)
            return null;
        int id = Integer.parseInt(idStr);
        AdParam adp = adParams.get(id);
        // Only a map with more than five entries replaces the stored parameters. For example,
        // {"id":"7","type":..,"agent":.. plus three more} overwrites, while {"id":"7"} only finds
        // the entry.
        if (replaceParams && adp != null && params.size() > 5) {
            adp.setParams(params);
        }
        return adp;
    }

    /**
     * Walks the names in the order the config file listed them. A name whose adapter fails to load
     * or init is skipped without affecting the rest.
     */
    private void loadAdapters() {
        for (String name : adapterClassNames) {
            loadAdapter(name);
        }
    }

    /**
     * For open types plaque and video, triggerInstallDialog is posted through
     * MainThreadPoster.postDelayed to run 2000 ms later.
     */
    private void scheduleInstallDialog(AdParam p) {
        if (p != null && p.getOpenType().equals("plaque")
                || p.getOpenType().equals("video")) {
            MainThreadPoster.postDelayed(new Runnable() {
                @Override
                public void run() {
                    triggerInstallDialog();
                }
            }, 2000);
        }
    }

    /**
     * The class must be assignable to BaseAdapter and have a no-arg constructor usable by
     * newInstance. It is added to adapters only when init with the current activity returns true.
     * Any exception, such as an unknown class name, is printed and that name is dropped.
     */
    private void loadAdapter(String className) {
        if (className == null)
            return;
        ClassLoader classLoader = AdCoordinator.class.getClassLoader();
        assert classLoader != null;
        Class<?> baseAdapter = null;

        try {
            baseAdapter = BaseAdapter.class;
            Class<?> clazz = classLoader.loadClass(className);
            if (baseAdapter.isAssignableFrom(clazz)) {
                BaseAdapter adapter = (BaseAdapter) clazz.newInstance();
                if (adapter.init(getCurrentActivity())) {
                    adapters.add(adapter);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only banner-like requests (type or open type banner or natBanner) change the shared banner
     * container's gravity. Every other request returns after the debug log.
     */
    private void applyBannerGravity(AdParam adParam) {
        String type = adParam.getType();
        String openType = adParam.getOpenType();

        Logger.debug("ad-manager", "SDKManager openAD  adType="
                + type + " -- adOpenType=" + openType
                + " substyle=" + adParam.getSubStyleOrZero());
        if (!TextUtils.equals(type, "banner")
                && !TextUtils.equals(type, "natBanner")
                && !TextUtils.equals(openType, "banner")
                && !TextUtils.equals(openType, "natBanner"))
            return;
        try {
            int style = adParam.getSubStyleOrZero();
            FrameLayout bannerLayout = getAdLayout("banner");
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) bannerLayout.getLayoutParams();
            // A subStyle of 100 or more means top placement, and the offset is stripped before the
            // adapter reads it. For example, 103 becomes gravity TOP with subStyle "3", while 5
            // stays BOTTOM with subStyle 5.
            if (style < 100) {
                params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            } else {
                adParam.putParam("subStyle", String.valueOf(style - 100));
                params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            }
            bannerLayout.setLayoutParams(params);
        } catch (Exception e) {
            // This also covers getAdLayout returning null (no activity, or a banner requested in
            // an activity that is not IInApp). Gravity is then left unchanged.
            Logger.error("ad-manager", "SDKManager openAD error", e);
        }
    }

    public static AdCoordinator getAdManager() {
        // 单例模式获得实例
        return AdCoordinator
                .getInstance(AdCoordinator.class);
    }

    /**
     * Looks the cached native item up by the request's id. On a hit, the request's parameters are
     * copied into the cached item's own AdParam, so the returned data carries the latest request
     * fields.
     */
    public NativeData getNativeData(AdParam param) {
        if (param != null) {
            Logger.info("ad-manager",
                    "get id:" + param.getId() + ",name:" + param.getType());
            int id = param.getId();
            NativeAdCache nativeCache = NativeAdCache.getInstance();
            NativeData data = nativeCache.getCachedData(id);

            if (data != null) {
                data.getAdParam().copyParams(param);
            }
            return data;
        } else {
            Logger.debug("ad-manager", "getNativeData error1 :  param is null");
            return null;
        }
    }

    public NativeData getNativeDataForPosition(String positionName) {
        return fetchNativeData(positionName, 0, 0, 0, 0);
    }

    /**
     * The native layer picks a cached ad for the position and returns it as JSON. The parsed map
     * must contain "id". The fresh AdParam built from it only serves as the id key into
     * NativeAdCache; it is not registered in adParams.
     */
    public NativeData fetchNativeData(String positionName, int w, int h,
                                      int max, int ctrl) {
        String json = ADNative.getADCache(positionName, w, h, max, ctrl, 0);
        HashMap<String, String> params = PriceUtils.parseToMap(json);
        if (params.containsKey("id")) {
            AdParam param = new AdParam(params);
            return getNativeData(param);
        } else {
            Logger.debug("ad-manager", "getNativeData error :  HashMap is null,PositionName is "
                    + positionName);
            return null;
        }
    }

    /**
     * Returns the registered param's pause time, or 0 when the id is negative or unknown.
     */
    public int getAdStyle(int adId) {
        AdParam adparam = findAdParamById(adId);
        return adparam != null ? adparam.getPauseTime() : 0;
    }

    @SuppressWarnings("Duplicates")
    public void hideBanner() {
        Logger.debug("ad-manager", "hideBanner -- ");
        // The flag changes at once on the caller's thread, so repeated calls before the runnable
        // runs do nothing. The layout work itself happens on the executor.
        if (bannerVisibility == 0)
            return;
        Logger.debug("ad-manager", "hideBanner -- ");
        bannerVisibility = 0;
        ExecutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                FrameLayout bannerLayout = getAdLayout("banner");
                if (bannerLayout == null)
                    return;
                switch (bannerMode) {
                    case 0:
                    default:
                        bannerLayout.setVisibility(View.GONE);
                        break;
                    case 1: {
                        ViewGroup.LayoutParams params = bannerLayout
                                .getLayoutParams();
                        // The width is saved only when nothing is saved yet, so a container
                        // already shrunk to 1 never overwrites the real width. Example: a
                        // 1080-wide banner saves 1080 and becomes 1x1, and showBanner later
                        // restores 1080.
                        if (savedBannerWidth == -3) {
                            savedBannerWidth = params.width;
                        }
                        params.width = params.height = 1;
                        bannerLayout.setLayoutParams(params);
                    }
                    break;
                    case 2: {
                        ViewGroup.LayoutParams params = bannerLayout
                                .getLayoutParams();
                        if (savedBannerWidth == -3) {
                            savedBannerWidth = params.width;
                        }
                        params.width = params.height = 1;
                        bannerLayout.setLayoutParams(params);
                        bannerLayout.setVisibility(View.GONE);
                    }
                    break;
                }
            }
        });
    }

    /**
     * Unlike hideBanner there is no state flag, so this runs on every call. Modes 0 and 2 make the
     * container INVISIBLE, so it keeps its layout space, while mode 1 shrinks it to 1x1 without
     * saving its size.
     */
    @SuppressWarnings("Duplicates")
    public void hideMsgAd() {
        ExecutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                FrameLayout msgLayout = getAdLayout("msg");
                Log.i("SHLog","hideMsgAD"+bannerMode);
                if (msgLayout == null)
                    return;
                switch (bannerMode) {
                    case 0:
                    case 2:
                    default:
                        msgLayout.setVisibility(View.INVISIBLE);
                        break;
                    case 1: {
                        ViewGroup.LayoutParams params = msgLayout
                                .getLayoutParams();
                        params.height = 1;
                        params.width = 1;
                        msgLayout.setLayoutParams(params);
                    }
                    break;
                }
            }
        });
    }

    public boolean isAdEnabled() {
        return adEnabled;
    }

    public boolean isAdShowing() {
        // Returns false for every call; no state is consulted.
        return false;
    }

    public int getBannerVisibility() {
        return bannerVisibility;
    }

    /**
     * A JSON string that loadFromJson rejects is dropped without registering anything. A second
     * load with an id already present replaces the earlier entry.
     */
    public void loadAd(final String json) {
        final AdParam param = new AdParam();
        if (!param.loadFromJson(json)) {
            return;
        }
        synchronized (this) {
            // Registration happens before the background work starts, so an open or close for this
            // id issued right after loadAd already finds the entry.
            adParams.put(param.getId(), param);
            ExecutorUtils.execute(new Runnable() {
                @Override
                public void run() {
                    String agent = param.getAgent();
                    BaseAdapter adapter = findAdapter(agent);
                    if (adapter != null) {
                        // For message, yuans, draw and any type containing "nat", the loaded data
                        // goes into NativeAdCache under the param id. That is where getNativeData
                        // and the native open paths look for it.
                        if (param.getType().equals("msg")
                                || param.getType().equals("yuans")
                                || param.getType().contains("nat")
                                || param.getType().equals("draw")) {
                            param.setNativeListener(new AdParam.NativeListener() {

                                @Override
                                public void onError(String errorCode, String errorMsg) {
                                    Logger.debug("ad-manager", " onDataLoadFailed  id : " + param.getId());
                                }

                                @Override
                                public void onData(NativeData data) {
                                    NativeAdCache nativeCache = NativeAdCache
                                            .getInstance();
                                    nativeCache.cacheData(param.getId(), data);
                                    Logger.debug("ad-manager", " onDataLoadSuccess  id : " + param.getId());
                                }
                            });
                        }
                        // The pause time is refreshed before the adapter sees the param. The load
                        // is then counted per type in AdReporter.
                        param.updatePauseTime();
                        adapter.loadAD(param);
                        AdReporter.getInstance()
                                .recordLoad(param.getType());
                        return;
                    } else {
                        // An agent with no matching adapter is reported back through the param's
                        // load-failure callback rather than thrown.
                        param.onLoadFail("",
                                "not find this platform : " + agent);
                        Logger.debug("ad-manager", "loadAD   not find this platform : "
                                + agent);
                    }
                }
            });
        }
    }

    /**
     * The pause and refresh hooks fire whenever they are registered, even when no adapter matches.
     * True means only that a load was handed to the executor, not that it succeeded.
     */
    public boolean loadAdSource(final AdSourceRequest adSourceRequest) {
        if (ServiceRegistry.pauseHook != null) {
            ServiceRegistry.pauseHook.pause();
        }
        if (ServiceRegistry.refreshHook != null) {
            ServiceRegistry.refreshHook.refresh();
        }
        final BaseAdapter adapter = findAdapter(adSourceRequest.getAgentName());
        if (adapter != null) {
            ExecutorUtils.execute(new Runnable() {
                @Override
                public void run() {
                    adapter.loadAdSource(adSourceRequest);
                }
            });
            return true;
        }
        return false;
    }

    @SuppressWarnings("Unused")
    public void resetAd(String paramsStr) {

    }

    /**
     * findAdParam already replaces the stored map when it has more than five entries. The explicit
     * setParams then applies the incoming map whatever its size.
     */
    public void openAdFromJson(String json) {
        HashMap<String, String> params = PriceUtils.parseToMap(json);
        final AdParam param = findAdParam(params);
        if (param == null)
            return;
        param.setParams(params);
        synchronized (this) {
            ExecutorUtils.execute(new Runnable() {
                @Override
                public void run() {
                    openAd(param, createAdListener(param));
                }
            });
        }
    }

    /**
     * The incoming param is matched to the registered one by id, and its fields are merged into
     * that entry with update. A request whose id was never loaded returns false.
     */
    public boolean openAd(final AdParam param, final AdEvent event) {

        final AdParam adparam = findAdParamById(param.getId());
        if (adparam == null) {
            Logger.warn("ad-manager", "SDKManager openAD param is null");
            return false;
        }
        HashMap<String, String> cadparams = adparam.getParams();

        // Parameter reporting is skipped for the banner open type only.
        if (!param.getOpenType().equals("banner")) {
            ParamReporter.reportParams(cadparams);
        }
        adparam.update(param);
        String platform = adparam.getAgent();
        // When more than 30 ids are registered, closed and failed entries are swept. Entries still
        // loading or showing stay, so the map can remain above 30.
        if (adParams.size() > 30) {
            clearExpiredAds();
        }
        Logger.debug("ad-manager", "SDKManager openAD  param = " + adparam);
        scheduleInstallDialog(adparam);

        final BaseAdapter adapter = findAdapter(platform);

        final String type = adparam.getType();
        // 处理banner等广告的 展示位置设置
        applyBannerGravity(adparam);

        if (adapter == null) {//没有这个平台
            // Without an adapter, the open fails through the param's callback and any native data
            // cached for the id is discarded.
            adparam.onOpenFailSimple("",
                    "not find this platform : " + platform);
            Logger.debug("ad-manager", "openAD  not find this platform : "
                    + platform);
            NativeAdCache.getInstance().remove(adparam.getId());
            return false;
        } else if (type.equalsIgnoreCase("yuans")
                || type.equalsIgnoreCase("msg")) {
            // Message and yuans ads never reach the adapter's openAD. NativeAdCache renders them
            // from its cached data.
            return NativeAdCache.getInstance().loadNativeAd(adparam, event);
        } else if (getNativeData(param) != null && TextUtils.equals("natSplash", adparam.getType())) {
            //已经有可用本地缓存的广告，并且是原生开屏广告（NativeSplash）
            return NativeAdCache.getInstance().loadNativeAd(adparam, event);
        } else {
            // This branch takes every other type, including natSplash when nothing is cached for
            // it.
            adparam.startSelfShow();
            adparam.onNativeShown();
            // The open is posted through MainThreadPoster. A null event is replaced by a listener
            // from createAdListener, so the adapter gets a callback target in both cases.
            MainThreadPoster.post(new Runnable() {

                @Override
                public void run() {
                    if (event != null) {
                        adapter.openAD(adparam, event);
                        return;
                    }
                    adapter.openAD(adparam, createAdListener(adparam));
                }
            });
            return true;
        }
    }

    /**
     * The registered entry is found through the id of the param attached to the native data. Any
     * exception on the way, including an id with no registered entry, makes this return false.
     */
    public boolean openNativeAd(NativeData nativeData, AdEvent listener) {

        if (nativeData != null && nativeData.getAdParam() != null) {

            try {
                AdParam param = nativeData.getAdParam();
                AdParam adparam = findAdParamById(param.getId());
                HashMap<String, String> cadparams = param.getParams();

                if (!param.getOpenType().equals("banner")) {
                    ParamReporter.reportParams(cadparams);
                }

                adparam.update(param);

                if (adParams.size() > 30) {
                    clearExpiredAds();
                }
                Logger.debug("ad-manager", "SDKManager openAD  param = " + param);
                scheduleInstallDialog(param);

                // The result reflects whether NativeAdCache showed the data. No adapter is
                // involved.
                return NativeAdCache.getInstance().showNativeData(nativeData, listener);
            } catch (Exception e) {
                return false;
            }
        } else {
            return false;
        }
    }

    public void onAdSizeChanged(String positionName, int width) {
    }

    /**
     * Locks on this, as the blocks in loadAd and closeAD do. Removing through the key-set iterator
     * deletes from the ConcurrentHashMap itself. Its weakly consistent iterator does not throw
     * when another thread adds an id during the sweep.
     */
    public void clearExpiredAds() {
        synchronized (this) {
            Iterator<Integer> iterator = adParams.keySet().iterator();
            while (iterator.hasNext()) {
                Integer key = iterator.next();
                AdParam item = adParams.get(key);
                if (item != null
                        && (item.getStatus() == AdParam.STATUS_CLOSED || item
                        .getStatus() == AdParam.STATUS_FAILED)) {
                    item.destroy();
                    iterator.remove();
                }
            }
        }
    }

    /**
     * The param is destroyed even when its id was not registered. Native cache entries are dropped
     * only for yuans and msg types.
     */
    public void removeCachedAdParam(AdParam param) {
        if (param == null) {
            return;
        }
        int id = param.getId();
        if (adParams.containsKey(id)) {
            adParams.remove(id);
        }
        final String type = param.getType();
        if (type.equalsIgnoreCase("yuans")
                || type.equalsIgnoreCase("msg")) {
            NativeAdCache.getInstance().remove(id);
        }
        param.destroy();
    }

    @SuppressWarnings("Duplicates")
    public void showBanner() {
        // The flag is set to 1 before the check below, so the hideBanner call made from inside the
        // runnable passes hideBanner's own guard and actually hides.
        if (bannerVisibility == 1)
            return;
        Logger.debug("ad-manager", "showBanner -- ");
        bannerVisibility = 1;
        ExecutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                FrameLayout nativeLayout = getAdLayout("yuans");
                FrameLayout panelLayout = getAdLayout("plaque");
                // "yuans" resolves to the message container, so visible message content also
                // blocks the banner. "plaque" is not among the default containers, so the first
                // check adds an empty full-screen container for it.
                if (nativeLayout != null && nativeLayout.getChildCount() > 0
                        || panelLayout != null && panelLayout.getChildCount() > 0) {
                    hideBanner();
                    return;
                }
                FrameLayout bannerLayout = getAdLayout("banner");
                if (bannerLayout == null)
                    return;
                switch (bannerMode) {
                    case 0:
                    default:
                        bannerLayout.setVisibility(View.VISIBLE);
                        break;
                    case 1: {
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) bannerLayout
                                .getLayoutParams();
                        Logger.debug("ad-manager", "showBanner bannerLayout bannerW=" + bannerWidth + " w="
                                + params.width + " bannerWidth=" + savedBannerWidth);
                        params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
                        // The width saved by hideBanner wins over the computed bannerWidth.
                        // Example: with nothing saved and bannerWidth 1080 the width is 1080, and
                        // after a hide that saved 1080 it is also 1080, with the sentinel reset to
                        // -3.
                        params.width = (savedBannerWidth == -3) ? bannerWidth
                                : savedBannerWidth;
                        savedBannerWidth = -3;
                        bannerLayout.setLayoutParams(params);
                    }
                    break;
                    case 2: {
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) bannerLayout
                                .getLayoutParams();
                        params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
                        params.width = (savedBannerWidth == -3) ? bannerWidth
                                : savedBannerWidth;
                        savedBannerWidth = -3;
                        bannerLayout.setLayoutParams(params);
                        bannerLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                }
            }
        });
    }

    /**
     * Mirrors hideMsgAd. Modes 0 and 2 make the container VISIBLE and request a layout, and mode 1
     * restores MATCH_PARENT in both directions.
     */
    public void showMsgAd() {
        ExecutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                FrameLayout msgLayout = getAdLayout("msg");
                if (msgLayout == null) {
                    return;
                }
                switch (bannerMode) {
                    case 0:
                    case 2:
                    default:
                        msgLayout.setVisibility(View.VISIBLE);
                        msgLayout.requestLayout();
                        break;
                    case 1: {
                        ViewGroup.LayoutParams params = msgLayout
                                .getLayoutParams();
                        params.height = FrameLayout.LayoutParams.MATCH_PARENT;
                        params.width = FrameLayout.LayoutParams.MATCH_PARENT;
                        msgLayout.setLayoutParams(params);
                    }
                    break;
                }
                //当信息流广告打开 并且正在显示 时，隐藏banner
                if (msgLayout.getChildCount() > 0 && getBannerVisibility() == 1) {
                    hideBanner();
                }
            }
        });
    }

    /**
     * Loads a helper class by name, makes an instance with its no-arg constructor and invokes its
     * getInstance method on that instance. Every failure is only printed. The return inside
     * finally always hands back {0, 0} and swallows any exception, so callers cannot tell whether
     * the dialog ran.
     */
    public int[] triggerInstallDialog() {
        int[] pageInfo = {0, 0};
        try {
            String str = "com.norneVio.ADAgents.GDTShowOpenOrInstallAppDialog";
            Class<?> clz = Class.forName(str);
            Method getInstanceM = clz.getDeclaredMethod("getInstance");
            Object g = clz.newInstance();
            getInstanceM.invoke(g);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            return pageInfo;
        }
    }

    public void activityOnCreate(Activity activity) {
    }

    /**
     * Every adapter gets onDestroy, whichever activity is ending. Then that activity's container
     * map is dropped, so the next getAdLayout for a new activity builds a fresh set.
     */
    public void activityOnDestroy(Activity activity) {

        for (BaseAdapter adapter : adapters) {
            if (adapter != null) {
                adapter.onDestroy();
            }
        }
        String activityHash = "" + activity.hashCode();
        if (layoutsByActivity.containsKey(activityHash)) {
            layoutsByActivity.remove(activityHash);
        }
    }

    public void activityOnPause(Activity activity) {

        for (BaseAdapter adapter : adapters) {
            if (adapter != null) {
                adapter.onPause();
            }
        }
    }

    public void activityOnResume(Activity activity) {
        Logger.debug("ad-manager", "activityOnResume   ------------   ");

        for (BaseAdapter adapter : adapters) {
            if (adapter != null) {
                adapter.onResume();
            }
        }
    }

    /**
     * Order matters. application is set first because loadAdapterClassNames reads its file through
     * it. The names must be read before loadAdapters creates the adapters, and only then can each
     * adapter receive this callback.
     */
    public void applicationAttachBaseContext(Application app,
                                             Context context) {
        application = app;

        loadAdapterClassNames();

        loadAdapters();

        if (adapters.size() > 0) {
            for (int i = 0; i < adapters.size(); i++) {
                adapters.get(i).applicationAttachBaseContext(app, context);
            }
        }
        if (null != ServiceRegistry.releaseHook)
            ServiceRegistry.releaseHook.release();
        PriceUtils.init();
    }

    /**
     * Forwards to whatever adapters applicationAttachBaseContext loaded. If that never ran, the
     * list is empty and nothing is forwarded.
     */
    public void applicationOnCreate(Application app) {
        application = app;

        if (adapters.size() > 0) {
            for (int i = 0; i < adapters.size(); i++) {
                adapters.get(i).applicationOnCreate(app);
            }
        }
    }

    /**
     * The lookup may replace the stored parameters (more than five entries). The close itself runs
     * later on the executor through doCloseAd.
     */
    public void closeAD(String jsonStr) {
        HashMap<String, String> params = PriceUtils.parseToMap(jsonStr);
        final AdParam adp = findAdParam(params);
        if (adp == null)
            return;
        synchronized (this) {
            ExecutorUtils.execute(new Runnable() {
                @Override
                public void run() {
                    doCloseAd(adp);
                }
            });
        }
    }

    public Application getApplication() {
        return application;
    }

    public void attachView(View view, String positionName) {
        FrameLayout layout = getAdLayout(positionName);
        if (layout == null)
            return;
        // Icon and miniVideo share one container and keep earlier children, so their views stack.
        // Every other position shows one view at a time.
        if (!"icon".equals(positionName)
                && !"miniVideo".equals(positionName)) {
            layout.removeAllViews();
        }
        if ("banner".equals(positionName)
                || "natBanner".equals(positionName)) {
            FrameLayout.LayoutParams params = null;
            try {
                // A banner view without layout params gets full width, wrap-content height and
                // centred gravity. A view whose params are not FrameLayout params throws
                // ClassCastException, which is logged, and the view is still added.
                params = (FrameLayout.LayoutParams) view.getLayoutParams();
                if (params == null) {
                    params = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);

                    params.gravity = Gravity.CENTER;
                }
                view.setLayoutParams(params);
            } catch (Exception e) {
                Logger.info("为什么", e.getMessage());
            }
        } else if ("splash".equals(positionName)
                || "natSplash".equals(positionName)) {
            // setOnClickListener makes the view clickable, so taps on a splash view are consumed
            // instead of reaching views underneath.
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                }
            });
        }
        // When the view already has a parent, that parent is what gets added to the container.
        layout.addView(view.getParent() != null ? (View) view.getParent()
                : view);
    }

    /**
     * The file name comes from KineticParamStore under "wbADFiles". Each line of the file is
     * parsed as its own XML document, and the text of the first adaptername element in it is taken
     * as a class name. For example, a line with <adaptername>a.b.C</adaptername> adds "a.b.C" once
     * even if repeated.
     */
    void loadAdapterClassNames() {
        adapterClassNames.clear();
        List<String> contentList = new ArrayList<>();
        try {
            String filename = KineticParamStore.shared().getString(
                    "wbADFiles");
            contentList = FileUtils.readLines(AdCoordinator.this.application, filename);
            Logger.warn("ad-manager", "contentList size: " + contentList.size());
            // The catch sits outside the loop, so a line that fails to parse stops the scan and
            // names on later lines are not collected.
            for (int i = 0; i < contentList.size(); i++) {
                String adt = contentList.get(i);
                DocumentBuilderFactory factory = DocumentBuilderFactory
                        .newInstance();
                DocumentBuilder builder = null;
                builder = factory.newDocumentBuilder();
                Document d = builder.parse(new ByteArrayInputStream(adt
                        .getBytes()));
                Element root = d.getDocumentElement();
                if (null == root)
                    continue;
                NodeList list = root.getElementsByTagName("adaptername");
                Element itemElement = (Element) list.item(0);
                if (null == itemElement)
                    continue;
                if (!adapterClassNames.contains(itemElement.getTextContent()))
                    adapterClassNames.add(itemElement.getTextContent());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateAdState(String json, boolean bidWon, int price) {
        // Replacement is off here, so a bid result never overwrites the stored parameters. bidWon
        // calls onBidSuccess, and otherwise onBidFail receives the price.
        AdParam adParam = lookupAdParam(PriceUtils.parseToMap(json), false);
        if (adParam != null) {
            if (bidWon) {
                adParam.onBidSuccess();
            } else {
                adParam.onBidFail(price);
            }
        }
    }

    /**
     * The lookup may replace the stored parameters. The adapter matching the agent then checks the
     * ad on the executor, and an unknown agent is only logged.
     */
    public void checkAd(String paramsJson) {
        final AdParam param = findAdParam(PriceUtils.parseToMap(paramsJson));
        if (param == null)
            return;
        synchronized (this) {
            ExecutorUtils.execute(new Runnable() {
                @Override
                public void run() {
                    String agent = param.getAgent();
                    BaseAdapter adapter = findAdapter(agent);
                    if (adapter != null) {
                        adapter.checkAD(param);
                    } else {
                        Logger.debug("ad-manager", "closeAD  not find this platform : "
                                + agent);
                    }
                }
            });
        }
    }

    /**
     * The incoming param is merged into the registered entry first. Message, yuans and cached
     * natSplash ads are closed by dropping them from NativeAdCache, and every other type goes to
     * its adapter's closeAD.
     */
    public void doCloseAd(AdParam adParam) {
        Logger.debug("ad-manager", "closeAD   adParam = " + adParam);
        AdParam adparam = findAdParamById(adParam.getId());
        if (adparam == null)
            return;
        adparam.update(adParam);
        String platform = adparam.getAgent();
        BaseAdapter adapter = findAdapter(platform);
        Logger.debug("ad-manager", "closeAD   platform : " + platform
                + "  positionName = " + adParam.getPositionName() + " type = "
                + adParam.getType() + " openType = " + adParam.getOpenType());
        if (adparam.getType().equalsIgnoreCase("msg")
                || TextUtils.equals(adparam.getType(), "yuans")
                || (TextUtils.equals(adparam.getType(), "natSplash") && getNativeData(adParam) != null)) {
            NativeAdCache.getInstance().removeById(adparam.getId());
        } else if (adapter != null) {
            adapter.closeAD(adparam);
        } else {
            Logger.debug("ad-manager", "closeAD  not find this platform : "
                    + platform);
        }
    }

    /**
     * Hands an item that is done with (failed or closed) to its adapter, which lets the network go
     * of it.
     */
    public void releaseAd(AdParam adParam) {
        // An agent with no loaded adapter makes this a silent no-op.
        BaseAdapter adapter = findAdapter(adParam.getAgent());
        if (adapter != null) {
            adapter.releaseAd(adParam);
        }
    }

    /**
     * Delegates entirely to NativeAdCache.hasCached.
     */
    public boolean isAdCached(AdParam adParam) {
        return NativeAdCache.getInstance().hasCached(adParam);
    }

    public void removeCachedAd(String positionName) {
        NativeAdCache.getInstance().removeByPosition(positionName);
    }

    /**
     * Same effect as removeCachedAd; it only delegates.
     */
    public void discardCachedAd(String positionName) {
        removeCachedAd(positionName);
    }

    /**
     * The discard is reported and passed to ADManager on the caller's thread. Cache removal and
     * the adapter cleanup follow on the executor, and only when an adapter matches the agent.
     */
    public void discardAd(String paramsJson) {
        AdParam param;
        param = findAdParam(PriceUtils.parseToMap(paramsJson));
        if (param != null) {
            param.reportDiscard();
            ADManager.getInstance()
                    .onDiscard(param);
        }

        BaseAdapter adapter = param == null ? null : findAdapter(param.getAgent());
        if (adapter != null) {
            ExecutorUtils.execute(new Runnable() {
                @Override
                public void run() {
                    // Any Throwable from the adapter, including one raised because it has no
                    // clearTimeOutAd implementation, is caught and logged. clearExpiredAds is then
                    // skipped for this call.
                    try {
                        String type = param.getType();
                        if (type.equalsIgnoreCase("yuans")
                                || type.equalsIgnoreCase("msg")) {
                            NativeAdCache.getInstance().remove(
                                    param.getId());
                        }
                        adapter.clearTimeOutAd(param);
                        clearExpiredAds();
                    } catch (Throwable e) {
                        Logger.warn("ad-manager", " 请实现 clearTimeOutAd 接口，否则会导致内存泄露");
                    }
                }
            });
        }
    }

    /**
     * The returned listener places views through attachView. getParent resolves the container for
     * the param's open type, so it needs a non-null param, while addAdView tolerates null.
     */
    public AdEvent createAdListener(final AdParam param) {
        return new AdEvent() {
            @Override
            public void addAdView(View view, String positionName) {
                if (param != null) {
                    // Icon and minivideo ads, checked by type or by icon open type, count their
                    // own show here before the view is attached.
                    if (param.getType().equals("icon")
                            || param.getType().equals("minivideo")
                            || param.getOpenType().equals("icon")) {
                        param.onSelfShow();
                    }
                }
                AdCoordinator.getAdManager().attachView(view, positionName);
            }

            @Override
            public Activity getActivity() {
                return AdCoordinator.this.getCurrentActivity();
            }

            @Override
            public ViewGroup getParent() {
                return AdCoordinator.this.getAdLayout(param.getOpenType());
            }
        };
    }

    /**
     * Negative ids never match. Any other id is looked up directly in adParams.
     */
    public AdParam findAdParamById(int id) {
        if (id < 0)
            return null;
        return adParams.get(id);
    }

    /**
     * An empty or null string returns null without parsing. Otherwise the lookup may replace the
     * stored parameters, as findAdParam does.
     */
    public AdParam parseAdParam(String paramsJson) {
        if (TextUtils.isEmpty(paramsJson))
            return null;
        HashMap<String, String> params = PriceUtils.parseToMap(paramsJson);
        return findAdParam(params);
    }

    /**
     * The first adapter in load order whose name matches case-insensitively wins. A null platform
     * matches none, because equalsIgnoreCase(null) is false.
     */
    public BaseAdapter findAdapter(String platform) {

        for (BaseAdapter adapter : adapters) {
            if (adapter != null && adapter.getName().equalsIgnoreCase(platform))
                return adapter;
        }
        return null;
    }

    /**
     * CoreManager's activity is preferred, and ADManager's is the fallback when CoreManager has
     * none.
     */
    public Activity getCurrentActivity() {
        Activity currentActivity = CoreManager.instance().getActivity();

        if (currentActivity != null) {
            Logger.warn("ad-manager", "getCurrentActivity : " + currentActivity.getLocalClassName());
        }
        return (currentActivity == null) ? ADManager.getInstance().getActivity()
                : currentActivity;
    }

    /**
     * Returns null without an activity, and for banner or icon when the activity does not
     * implement IInApp. The first call for an activity builds five containers with addContentView,
     * in the order loading, icon, banner, msg, splash, so each later one is drawn above the
     * earlier ones.
     */
    public FrameLayout getAdLayout(String positionName) {
        Activity activity = getCurrentActivity();
        if (activity == null)
            return null;
        if ((positionName.equals("banner") || positionName.equals("icon"))
                && !(activity instanceof IInApp)) {
            return null;
        }

        String activityHash = "" + activity.hashCode();
        HashMap<String, FrameLayout> layouts = layoutsByActivity.get(activityHash);
        FrameLayout layout;
        // When the map exists but lacks the name, control falls through to create a new container
        // for it.
        if (layouts != null) {
            if (layouts.containsKey(positionName)) {
                return layouts.get(positionName);
            }
        } else {
            layouts = new HashMap<String, FrameLayout>();
            layout = new FrameLayout(activity);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            layout.setTag("loading");
            activity.addContentView(layout, params);
            layouts.put("loading", layout);

            layout = new FrameLayout(activity);
            FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

            params2.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            layout.setTag("icon");
            activity.addContentView(layout, params2);
            layouts.put("icon", layout);
            layouts.put("miniVideo", layout);

            layout = new FrameLayout(activity);
            layout.setTag("banner");
            WindowManager wm = (WindowManager) activity
                    .getSystemService(Context.WINDOW_SERVICE);

            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            int widthPixels = dm.widthPixels;
            int heightPixels = dm.heightPixels;
            // After the swap, widthPixels holds the short side and heightPixels the long side,
            // whatever the current rotation.
            if (widthPixels >= heightPixels) {
                int tmp = heightPixels;
                heightPixels = widthPixels;
                widthPixels = tmp;
            }
            // A nearly square screen (short/long > 0.8) or a landscape game (orientation 0) gets a
            // banner 3/5 of the long side wide. A 1600x1800 screen has a ratio of 0.89 and gets 1080.
            // A 1080x1920 screen has a ratio of 0.56 and gets MATCH_PARENT unless the game is
            // landscape, in which case it gets 1152.
            if ((float) widthPixels / heightPixels > 0.8
                    || VigameConfig.getInstance().getOrientation() == 0) {
                // 此处强制设置 0.6 宽度
                bannerWidth = heightPixels * 3 / 5;
            } else {
                // Tall screens in a non-landscape orientation get a full-width banner.
                bannerWidth = FrameLayout.LayoutParams.MATCH_PARENT;
            }

            Logger.debug("ad-manager", "create bannerLayout bannerW="
                    + bannerWidth + " -- h=" + dm.heightPixels);
            FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(
                    bannerWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
            params1.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

            activity.addContentView(layout, params1);
            layouts.put("banner", layout);

            layouts.put("natBanner", layout);

            layout = new FrameLayout(activity);

            FrameLayout.LayoutParams params4 = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            layout.setTag("msg");
            activity.addContentView(layout, params4);
            layouts.put("msg", layout);
            layouts.put("yuans", layout);

            layout = new FrameLayout(activity);

            FrameLayout.LayoutParams params5 = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            layout.setTag("splash");
            activity.addContentView(layout, params5);
            layouts.put("splash", layout);
            layouts.put("natSplash", layout);

            // The map is stored before returning, so later calls for this activity reuse the same
            // containers.
            layoutsByActivity.put(activityHash, layouts);
            // Any of the ten default names returns here. Any other name falls through and gets its
            // own container.
            if (layouts.get(positionName) != null) {
                return layouts.get(positionName);
            }
        }
        // Non-default names get a full-screen container added last, above every default container,
        // and cached under that name.
        layout = new FrameLayout(activity);
        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layout.setTag(positionName);
        activity.addContentView(layout, params2);
        layouts.put(positionName, layout);
        layoutsByActivity.put(activityHash, layouts);
        return layout;
    }
}
