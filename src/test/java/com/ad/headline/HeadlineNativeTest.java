package com.ad.headline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brilavan.ad.Ads;
import com.brilavan.ad.common.AdCoordinator;
import com.brilavan.ad.common.AdParam;
import com.brilavan.ad.nat.NativeBannerView;
import com.brilavan.ad.nat.NativeData;
import com.brilavan.ad.nat.NativePlaqueView;
import com.brilavan.core.kinetic.jni.ADNative;
import com.bytedance.sdk.openadsdk.AdServer;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.norneVio.adapter.HeadlineAdapter;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import base.feed.ad.common.AdSizeUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import sdk.TestSdk;

/**
 * The Headline network's native items through AdCoordinator: its SDK's start, express native
 * (msg) and draw items as native data, the express and native banners and the native plaque, with
 * their bidding, dislike, click and close.
 */
@RunWith(RobolectricTestRunner.class)
public class HeadlineNativeTest {
    /**
     * Registered with AdServer in each setup; HeadlineFullScreenTest and HeadlineSdkFailTest use
     * it too.
     */
    static final String APP = "5000001";
    private AdCoordinator ads;
    private Ads.Recorder recorder;

    @Before
    public void start() throws Exception {
        TestSdk.start();
        ads = AdCoordinator.getAdManager();
        recorder = new Ads.Recorder();
        AdServer.apps.add(APP);
        AdServer.slots.put("hl_express", new AdServer.Slot("Express", null, null));
        AdServer.slots.put("hl_bid", new AdServer.Slot("Bidding", null, 150));
        // A slot without a title, which fails express loads with "nothing to render".
        AdServer.slots.put("hl_untitled", new AdServer.Slot(null, null, null));
        AdServer.slots.put("hl_native", new AdServer.Slot("Native", Ads.picture(), null));
    }

    /** An item of the Headline network; its position is "p" + id. extra: key, value, ... */
    static String item(int id, String type, String openType, String code, String... extra) throws Exception {
        // Replaces the "dnwx" agent Ads.item sets, so the coordinator hands the item to the
        // Headline network.
        return new JSONObject(Ads.item(id, type, openType, code, extra)).put("agent", "headline").toString();
    }

    private String load(int id, String type, String openType, String code, String... extra) throws Exception {
        String item = item(id, type, openType, code, extra);
        ads.loadAd(item);
        TestSdk.idle(60);
        return item;
    }

    private void open(String item) throws Exception {
        // Throws if the item has reported no status yet, since the missing value cannot be
        // unboxed.
        ads.openAdFromJson(Ads.status(item, ADNative.statuses.get(new JSONObject(item).getInt("id"))));
        TestSdk.idle(60);
    }

    private static int status(int id) {
        return ADNative.statuses.get(id);
    }

    private static List<String> notices(String code) {
        // A notice holds the kind first and the code between spaces. Requiring a space on both
        // sides keeps "hl_bid" from matching a longer code that starts with it.
        return AdServer.notices.stream().filter(n -> n.contains(" " + code + " ")).map(n -> n.split(" ")[0]).collect(Collectors.toList());
    }

    private static AdSlot lastRequest() {
        return AdServer.requests.get(AdServer.requests.size() - 1);
    }

    /** Picks a reason in the dislike dialog now showing. */
    private static void dislike(int reason) {
        // The main looper is idled so the dislike choice is handled before the caller asserts.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(reason);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void sdkStartsOnceForTheConfiguredAppWithTheManifestSetting() throws Exception {
        assertTrue(ads.findAdapter("Headline") instanceof HeadlineAdapter);
        load(1, "msg", "msg", "hl_express", "width", "0");
        TTAdConfig config = TTAdSdk.getStartedConfig();
        assertEquals(APP, config.getAppId());
        assertTrue(config.isSupportMultiProcess());
        assertFalse(config.getCustomController().alist());
        // A second start for another app must not restart the SDK; the started config keeps APP.
        HeadlineSplashAd.getInstance().openSplash("no_slot", "other_app", "");
        TestSdk.idle(60);
        assertEquals(APP, TTAdSdk.getStartedConfig().getAppId());
    }

    @Test
    public void expressNativeIsShownByTheAdCoreView_dislikeClosesIt() throws Exception {
        String item = load(2, "msg", "plaque", "hl_express", "width", "0");
        assertEquals(AdParam.STATUS_LOADED, status(2));
        NativeData data = ads.getNativeData(ads.findAdParamById(2));
        assertNotNull(data.getAdView());
        // A width of "0" makes the request use the default width.
        assertEquals(AdSizeUtils.getDefaultWidth(), (int) lastRequest().getExpressViewAcceptedWidth());
        open(item);
        View adView = data.getAdView();
        assertTrue(adView.isAttachedToWindow());
        assertTrue(recorder.calls.contains("show:2") && recorder.calls.contains("openSuccess:2"));
        adView.findViewWithTag("creative").performClick();
        assertTrue(recorder.calls.contains("click:2"));
        adView.findViewWithTag("dislike").performClick();
        dislike(0);
        assertEquals(AdParam.STATUS_CLOSED, status(2));
        assertTrue(recorder.calls.contains("remove:msg"));
        assertFalse(adView.isAttachedToWindow());

        load(3, "msg", "msg", "hl_untitled", "width", "300");
        assertEquals(AdParam.STATUS_FAILED, status(3));
        assertTrue(recorder.calls.toString().contains("nothing to render"));
    }

    @Test
    public void expressNativeBidding_winNoticeOnceAtShow_lossOnceWhenLostOrReleased() throws Exception {
        String won = load(4, "msg", "plaque", "hl_bid", "width", "300", "bidding", "1");
        assertEquals(150, (int) ADNative.ecpms.get(4));
        // Until the win is given, a bidding item has reported no status.
        assertFalse(ADNative.statuses.containsKey(4));
        ads.updateAdState(won, true, 0);
        assertEquals(AdParam.STATUS_LOADED, status(4));
        open(won);
        // The win notice is sent at show, not at updateAdState.
        assertEquals(Arrays.asList("win"), notices("hl_bid"));
        ads.closeAD(Ads.status(won, 6));
        TestSdk.idle(60);
        assertEquals(AdParam.STATUS_CLOSED, status(4));

        String lost = load(5, "msg", "plaque", "hl_bid", "width", "300", "bidding", "1");
        ads.updateAdState(lost, false, 300);
        ads.discardAd(lost);
        TestSdk.idle(60);
        String kept = load(6, "msg", "plaque", "hl_bid", "width", "300", "bidding", "1");
        ads.updateAdState(kept, true, 0);
        ads.discardAd(kept);
        TestSdk.idle(60);
        // The order is item 4's win, then a loss for the lost item 5 and a loss for item 6, which
        // won but was discarded unshown.
        assertEquals(Arrays.asList("win", "loss", "loss"), notices("hl_bid"));
    }

    @Test
    public void drawAdIsVideoNativeData_aRenderFailureFailsTheLoad() throws Exception {
        String item = load(7, "draw", "draw", "hl_express");
        assertEquals(AdParam.STATUS_LOADED, status(7));
        NativeData data = ads.getNativeData(ads.findAdParamById(7));
        assertNotNull(data.getAdView());
        assertEquals("hl_express", lastRequest().getCodeId());
        ads.closeAD(Ads.status(item, 6));
        TestSdk.idle(60);
        assertEquals(AdParam.STATUS_CLOSED, status(7));

        load(8, "draw", "draw", "hl_untitled");
        assertEquals(AdParam.STATUS_FAILED, status(8));
    }

    @Test
    public void expressBannerShowsInTheBannerLayer_dislikeClosesIt_biddingBannerSendsItsWin() throws Exception {
        String item = load(9, "banner", "banner", "hl_express");
        assertEquals(AdParam.STATUS_LOADED, status(9));
        open(item);
        FrameLayout bannerLayout = ads.getAdLayout("banner");
        View banner = bannerLayout.findViewById(R.id.dn_id_banner);
        assertNotNull(banner);
        assertTrue(recorder.calls.contains("show:9") && recorder.calls.contains("openSuccess:9"));
        banner.findViewWithTag("dislike").performClick();
        dislike(1);
        assertNull(banner.getParent());
        assertEquals(AdParam.STATUS_CLOSED, status(9));

        String bid = load(10, "banner", "banner", "hl_bid", "bidding", "1");
        ads.updateAdState(bid, true, 0);
        assertEquals(AdParam.STATUS_LOADED, status(10));
        open(bid);
        banner = bannerLayout.findViewById(R.id.dn_id_banner);
        assertNotNull(banner);
        ads.closeAD(Ads.status(bid, 6));
        TestSdk.idle(60);
        assertNull(banner.getParent());
        assertEquals(AdParam.STATUS_CLOSED, status(10));
        assertTrue(notices("hl_bid").contains("win"));
    }

    @Test
    public void nativeBannerReportsClickAndShow_itsCloseMarkAsksWhyAndCloses() throws Exception {
        String item = load(11, "natBanner", "natBanner", "hl_native");
        assertEquals(AdParam.STATUS_LOADED, status(11));
        open(item);
        ViewGroup container = (ViewGroup) ads.getAdLayout("natBanner").getChildAt(0);
        NativeBannerView banner = (NativeBannerView) container.getChildAt(0);
        assertTrue(recorder.calls.contains("show:11") && recorder.calls.contains("openSuccess:11"));
        banner.performClick();
        assertTrue(recorder.calls.contains("click:11"));
        banner.getChildAt(1).performClick();
        dislike(0);
        assertNull(container.getParent());
        assertEquals(AdParam.STATUS_CLOSED, status(11));
    }

    @Test
    public void anEmptyAnswerOrABidWithoutAPriceFailsTheItem() throws Exception {
        AdServer.slots.put("hl_empty", new AdServer.Slot("Express", null, null));
        // An unfilled slot answers empty. A draw item then fails its load, and a banner fails its
        // open.
        AdServer.unfilled.add("hl_empty");
        load(31, "draw", "draw", "hl_empty");
        assertEquals(Integer.valueOf(AdParam.STATUS_FAILED), ADNative.statuses.get(31));
        open(load(32, "banner", "banner", "hl_empty"));
        assertTrue(recorder.has("openFail:32"));

        // hl_express has no price, so a bid against it fails.
        load(33, "msg", "plaque", "hl_express", "width", "300", "bidding", "1");
        load(34, "banner", "banner", "hl_express", "bidding", "1");
        assertEquals(Arrays.asList(AdParam.STATUS_FAILED, AdParam.STATUS_FAILED), Arrays.asList(status(33), status(34)));
    }

    @Test
    public void nativePlaqueLoadsItsDataAndShowsItUntilItsCloseMarkOrCloseAD() throws Exception {
        String item = load(12, "natPlaque", "plaque", "hl_native");
        assertEquals(AdParam.STATUS_LOADED, status(12));
        open(item);
        NativePlaqueView plaque = (NativePlaqueView) ads.getAdLayout("plaque").getChildAt(0);
        // The plaque must be laid out with a positive width, not left at wrap or match.
        assertTrue(plaque.getLayoutParams().width > 0);
        assertTrue(recorder.calls.contains("show:12") && recorder.calls.contains("openSuccess:12"));
        plaque.performClick();
        assertTrue(recorder.calls.contains("click:12"));
        plaque.getChildAt(1).performClick();
        assertNull(plaque.getParent());
        assertEquals(AdParam.STATUS_CLOSED, status(12));

        String closed = load(14, "natPlaque", "plaque", "hl_native");
        open(closed);
        plaque = (NativePlaqueView) ads.getAdLayout("plaque").getChildAt(0);
        ads.closeAD(Ads.status(closed, 6));
        TestSdk.idle(60);
        assertNull(plaque.getParent());
        // closeAD must report the closed status exactly once.
        assertEquals(1, recorder.calls.stream().filter(("status:14:" + AdParam.STATUS_CLOSED)::equals).count());

        load(13, "natPlaque", "plaque", "no_slot");
        assertEquals(AdParam.STATUS_FAILED, status(13));
    }
}
