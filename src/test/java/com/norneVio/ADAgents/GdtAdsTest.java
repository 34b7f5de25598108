package com.norneVio.ADAgents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.database.Cursor;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.brilavan.ad.Ads;
import com.brilavan.ad.common.AdCoordinator;
import com.brilavan.ad.common.AdParam;
import com.brilavan.ad.common.NativeAdCache;
import com.brilavan.ad.nat.NativeData;
import com.brilavan.core.common.utils.SpUtils;
import com.brilavan.core.kinetic.adconfig.VigameConfig;
import com.brilavan.core.kinetic.common.param.Utils;
import com.brilavan.core.kinetic.manager.CoreManager;
import com.brilavan.core.kinetic.jni.ADNative;
import com.brilavan.core.kinetic.jni.UmengNative;
import com.norneVio.adapter.GDTAdapter;
import com.qq.e.ads.cfg.MultiProcessFlag;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.comm.AdServer;
import com.qq.e.comm.managers.GDTAdSdk;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import sdk.TestSdk;

/**
 * The GDT network's items through AdCoordinator: the SDK start, banner, half-screen and
 * full-screen interstitials, reward video and native express ads, with their bidding notices, and
 * the ad-data report with its open-app prompt.
 */
@RunWith(RobolectricTestRunner.class)
public class GdtAdsTest {
    private static final String PLACEMENTS = "[{\"code\":\"g_cold\",\"type\":\"splash\",\"sid\":\"s_g\"}]";
    private AdCoordinator ads;
    private Ads.Recorder recorder;

    @Before
    public void start() throws Exception {
        TestSdk.start();
        // The slots map is static and g_plaque is put in at the end of the first run, so the
        // config is written once per process.
        if (!AdServer.slots.containsKey("g_plaque")) {
            GdtAds.configure(PLACEMENTS, false);
        }
        ads = AdCoordinator.getAdManager();
        recorder = new Ads.Recorder();
        // Slot prices: the banner bid asserts an ecpm of 300.
        AdServer.slots.put("g_plaque", new AdServer.Slot("Plaque", 200));
        AdServer.slots.put("g_banner", new AdServer.Slot("Banner", 300));
    }

    private String load(int id, String type, String openType, String code, String... extra) throws Exception {
        String item = GdtAds.item(id, type, openType, code, extra);
        ads.loadAd(item);
        // Load callbacks run on the main looper, so they need some idle time before the status is
        // read.
        TestSdk.idle(60);
        return item;
    }

    private void open(String item) throws Exception {
        ads.openAdFromJson(Ads.status(item, ADNative.statuses.get(new org.json.JSONObject(item).getInt("id"))));
        TestSdk.idle(60);
    }

    private static int status(int id) {
        // An id with no reported status yet counts as requested.
        return ADNative.statuses.getOrDefault(id, AdParam.STATUS_REQUESTED);
    }

    private static void play(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static View latestDialog(String tag) {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(tag);
    }

    private static int count(String prefix) {
        int n = 0;
        for (String notice : AdServer.notices) {
            n += notice.startsWith(prefix) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void theAdapterStartsTheSdkWithTheSourceAppIdAndLoads() throws Exception {
        assertTrue(ads.findAdapter("GDT") instanceof GDTAdapter);
        load(1, "plaque", "plaque", "g_plaque");
        assertEquals(GdtAds.APP_ID, GDTAdSdk.appId);
        assertTrue(MultiProcessFlag.multiProcess);
        assertEquals(AdParam.STATUS_LOADED, status(1));

        // An unknown slot and a type the network lacks must both fail with their reasons recorded.
        load(2, "plaque", "plaque", "no_such_slot");
        load(3, "icon", "icon", "g_plaque");
        assertEquals(AdParam.STATUS_FAILED, status(2));
        assertEquals(AdParam.STATUS_FAILED, status(3));
        assertTrue(recorder.calls.toString().contains("no ad for slot no_such_slot"));
        assertTrue(recorder.calls.toString().contains("gdt has no icon"));
    }

    @Test
    public void bannerLoadsOnShowFillsTheBannerLayerAt6_4To1IsClickedAndCloses() throws Exception {
        String banner = load(10, "banner", "banner", "g_banner");
        assertEquals(AdParam.STATUS_LOADED, status(10));
        open(banner);
        FrameLayout frame = ads.getAdLayout("banner").findViewById(com.ad.gdt.R.id.dn_id_banner);
        View view = frame.getChildAt(0);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        // Width to height 6.4 within 0.05, for example 640 by 100.
        assertEquals(6.4f, params.width / (float) params.height, 0.05f);
        assertTrue(recorder.calls.contains("show:10") && recorder.calls.contains("openSuccess:10"));
        view.findViewWithTag("ad").performClick();
        assertTrue(recorder.calls.contains("click:10"));
        view.findViewWithTag("close").performClick();
        assertNull(frame.getParent());
        assertEquals(AdParam.STATUS_CLOSED, status(10));
        assertEquals(0, ((FrameLayout) view).getChildCount());
    }

    @Test
    public void aWonBidIsNotifiedAtShow_aLostOneOnce_aSlotWithoutPriceFails() throws Exception {
        // A bidding item stays requested after load and is loaded only by updateAdState; its ecpm
        // is the slot price.
        String won = load(11, "banner", "banner", "g_banner", "bidding", "1");
        assertEquals(300, (int) ADNative.ecpms.get(11));
        assertEquals(AdParam.STATUS_REQUESTED, status(11));
        ads.updateAdState(won, true, 0);
        assertEquals(AdParam.STATUS_LOADED, status(11));
        open(won);
        // The win notice is sent at show and carries the slot price.
        assertTrue(AdServer.notices.contains("win:g_banner:300"));
        assertTrue(recorder.calls.contains("show:11"));

        String lost = load(12, "banner", "banner", "g_banner", "bidding", "1");
        // A lost bid, followed by its discard, must produce exactly one loss notice.
        ads.updateAdState(lost, false, 500);
        ads.discardAd(lost);
        TestSdk.idle(60);
        assertEquals(1, count("loss:g_banner:"));

        AdServer.slots.put("g_plaque_bid", new AdServer.Slot("Bid", 250));
        String plaque = load(13, "plaque", "plaque", "g_plaque_bid", "bidding", "1");
        ads.updateAdState(plaque, true, 0);
        open(plaque);
        assertTrue(AdServer.notices.contains("win:g_plaque_bid:250"));
        String plaqueLost = load(14, "plaque", "plaque", "g_plaque_bid", "bidding", "1");
        ads.updateAdState(plaqueLost, false, 400);
        ads.discardAd(plaqueLost);
        TestSdk.idle(60);
        assertEquals(1, count("loss:g_plaque_bid:"));
        // The loss notice carries a price above this slot's own 250.
        assertTrue(Integer.parseInt(AdServer.notices.get(AdServer.notices.size() - 1).split(":")[2]) > 250);

        // A price of -1 gives no bid price, so the bidding load fails.
        AdServer.slots.put("g_no_price", new AdServer.Slot("NoPrice", -1));
        load(15, "banner", "banner", "g_no_price", "bidding", "1");
        assertEquals(AdParam.STATUS_FAILED, status(15));
    }

    @Test
    public void halfScreenInterstitialShowsIsClickedAndCloses() throws Exception {
        String plaque = load(20, "plaque", "plaque", "g_plaque");
        assertEquals(AdParam.STATUS_LOADED, status(20));
        open(plaque);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(recorder.calls.contains("show:20"));
        latestDialog("ad").performClick();
        latestDialog("close").performClick();
        assertTrue(recorder.calls.contains("click:20"));
        assertTrue(recorder.calls.contains("openSuccess:20"));
        assertTrue(recorder.calls.contains("remove:plaque"));
        assertEquals(AdParam.STATUS_CLOSED, status(20));
    }

    @Test
    public void fullScreenInterstitialPlaysItsRewardPhase_andFailsWithMinus14WhenNothingIsLoaded() throws Exception {
        AdServer.Slot slot = new AdServer.Slot("Full", 200);
        slot.video = true;
        AdServer.slots.put("g_full", slot);
        String full = load(30, "plaqueVideo", "plaque", "g_full");
        assertEquals(AdParam.STATUS_LOADED, status(30));
        open(full);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(recorder.calls.contains("show:30"));
        // Playing the full length reaches the reward phase, which logs ad_plaque_swich_video with
        // ad_sid "s" plus the id.
        play(UnifiedInterstitialAD.PLAY_MS);
        latestDialog("close").performClick();
        assertFalse(dialog.isShowing());
        assertTrue(recorder.calls.contains("openSuccess:30"));
        assertEquals(AdParam.STATUS_CLOSED, status(30));
        UmengNative.Event phase = UmengNative.events.get(UmengNative.events.size() - 1);
        assertEquals("ad_plaque_swich_video", phase.id);
        assertEquals("s30", phase.params.get("ad_sid"));

        // Opening a plaque video that never loaded fails with code -14.
        open(load(31, "plaqueVideo", "plaque", "no_such_slot"));
        assertTrue(recorder.calls.toString().contains("openFail:31 ") && recorder.calls.toString().contains("code=/-14"));
    }

    @Test
    public void rewardVideoRewardsOnlyACompletedVideo_withItsVerificationData() throws Exception {
        AdServer.slots.put("g_video", new AdServer.Slot("Video", 500));
        open(load(40, "video", "video", "g_video", "trade_id", "t40"));
        assertTrue(recorder.calls.contains("show:40"));
        play(RewardVideoAD.PLAY_MS);
        latestDialog("close").performClick();
        assertTrue(recorder.calls.contains("reward:40"));
        assertTrue(recorder.calls.contains("openSuccess:40"));
        assertEquals(AdParam.STATUS_CLOSED, status(40));
        // The verification line is the code, the android id, then tradeId and sid as JSON.
        assertEquals("g_video " + Utils.get_androidid() + " {\"tradeId\":\"t40\",\"sid\":\"s40\"}", AdServer.verified.get(0));

        // Closed before play ends: there is no reward, a toast is shown, and the status still
        // becomes closed.
        open(load(41, "video", "video", "g_video"));
        latestDialog("close").performClick();
        assertFalse(recorder.has("reward:41"));
        assertTrue(recorder.calls.toString().contains("openFail:41 ") && recorder.calls.toString().contains("Video is not complete"));
        assertEquals("视频未播放完成,不能获取奖励", ShadowToast.getTextOfLatestToast());
        assertEquals(AdParam.STATUS_CLOSED, status(41));
    }

    @Test
    public void aSecondVideoOfACodeWaitsUntilTheShownOneCloses() throws Exception {
        AdServer.slots.put("g_video2", new AdServer.Slot("Video2", 500));
        String first = load(42, "video", "video", "g_video2");
        load(43, "video", "video", "g_video2");
        assertEquals(AdParam.STATUS_LOADED, status(42));
        // A second video of the same code stays requested while the first is loaded.
        assertEquals(AdParam.STATUS_REQUESTED, status(43));
        open(first);
        latestDialog("close").performClick();
        TestSdk.idle(60);
        assertEquals(AdParam.STATUS_LOADED, status(43));
    }

    @Test
    public void aQueuedVideoLoadsWhenTheBidOfItsCodeIsLostOrHasNoPrice() throws Exception {
        AdServer.slots.put("g_video3", new AdServer.Slot("Video3", 500));
        String bid = load(44, "video", "video", "g_video3", "bidding", "1");
        load(45, "video", "video", "g_video3");
        assertEquals(AdParam.STATUS_REQUESTED, status(45));
        // Losing the bid frees the code, so the queued video loads.
        ads.updateAdState(bid, false, 800);
        TestSdk.idle(60);
        assertEquals(AdParam.STATUS_LOADED, status(45));

        AdServer.slots.put("g_video_no_price", new AdServer.Slot("NoPrice", -1));
        // No idle here: the failing no-price bid must free the code for 47 without extra time.
        ads.loadAd(GdtAds.item(46, "video", "video", "g_video_no_price", "bidding", "1"));
        load(47, "video", "video", "g_video_no_price");
        assertEquals(AdParam.STATUS_FAILED, status(46));
        assertEquals(AdParam.STATUS_LOADED, status(47));
    }

    @Test
    public void nativeExpressShowsInTheAdCoresView_andItsWidthSizesTheNextLoad() throws Exception {
        AdServer.slots.put("g_express", new AdServer.Slot("Express", 250));
        String item = load(50, "yuans", "plaque", "g_express", "x", "0", "y", "0", "width", "300", "height", "200");
        assertEquals(AdParam.STATUS_LOADED, status(50));
        NativeData data = NativeAdCache.getInstance().getCachedData(50);
        NativeExpressADView express = (NativeExpressADView) data.getAdView();
        // The width given in the item sizes the express view.
        assertEquals(300, express.getChildAt(0).getLayoutParams().width);
        open(item);
        assertTrue(recorder.calls.contains("show:50") && recorder.calls.contains("openSuccess:50"));
        // The width is remembered after the show and sizes the next load.
        assertTrue(TestSdk.await(() -> SpUtils.getInt("gdt", "yuansWidth", 0) > 0, 2000));
        int remembered = SpUtils.getInt("gdt", "yuansWidth", 0);
        express.findViewWithTag("ad").performClick();
        assertTrue(recorder.calls.contains("click:50"));
        ads.getAdLayout("plaque").findViewById(com.appcleaner.applock.msg_style.R.id.close_view).performClick();
        assertEquals(AdParam.STATUS_CLOSED, status(50));
        assertEquals(0, express.getChildCount());

        load(51, "yuans", "msg", "g_express");
        // The next load asks for the remembered width minus 30, for example 330 gives 300.
        assertEquals(String.valueOf(remembered - 30), ads.findAdParamById(51).getParam("width"));
    }

    @Test
    public void nativeExpressBidResults_andAVideoError() throws Exception {
        AdServer.slots.put("g_express_bid", new AdServer.Slot("ExpressBid", 400));
        String won = load(52, "yuans", "msg", "g_express_bid", "bidding", "1");
        assertEquals(400, (int) ADNative.ecpms.get(52));
        // A bidding express ad is cached only after its bid is won.
        assertNull(NativeAdCache.getInstance().getCachedData(52));
        ads.updateAdState(won, true, 0);
        assertEquals(AdParam.STATUS_LOADED, status(52));
        assertNotNull(NativeAdCache.getInstance().getCachedData(52));

        String lost = load(53, "yuans", "msg", "g_express_bid", "bidding", "1");
        ads.updateAdState(lost, false, 800);
        ads.discardAd(lost);
        TestSdk.idle(60);
        assertEquals(1, count("loss:g_express_bid:"));

        AdServer.Slot broken = new AdServer.Slot("Broken", 100);
        broken.video = true;
        broken.videoBroken = true;
        AdServer.slots.put("g_express_video", broken);
        // A video that cannot be played ends in openFail for this item.
        load(54, "msg", "msg", "g_express_video");
        assertTrue(recorder.calls.toString().contains("openFail:54 ") && recorder.calls.toString().contains("video cannot be played"));
    }

    @Test
    public void adDataReportSendsTitleAndPackageWhenSwitchedOn_andTheInstalledAppIsOffered() throws Exception {
        {
            // The title comes from the list-value element of this page.
            TestSdk.server().serve("/gdt/appinfo", "<html><div class=\"list-value\">Star Game</div></html>".getBytes("UTF-8"));
            AdServer.Slot slot = new AdServer.Slot("Report", 100);
            // HostUrl's "/%s.sdk" is replaced so that the app-info request reaches the test
            // server.
            slot.apkInfoUrl = VigameConfig.getInstance().getConfigValue("HostUrl").replace("/%s.sdk", "/gdt/appinfo")
                    + "?pkgName=com.example.star&channelId=7";
            AdServer.slots.put("g_report", slot);
            load(60, "plaque", "plaque", "g_report");
            // With the switch off, nothing may be tracked even after half a second.
            Thread.sleep(500);
            assertTrue(tracked().isEmpty());

            GdtAds.configure(PLACEMENTS, true);
            String item = load(61, "plaque", "plaque", "g_report");
            assertTrue(TestSdk.await(() -> !tracked().isEmpty(), 3000));
            JSONObject report = new JSONObject(tracked().get(0));
            assertEquals("plaque 3 com.example.star g_report Star Game", report.get("adType") + " " + report.get("interactionType")
                    + " " + report.get("pkgName") + " " + report.get("posId") + " " + report.get("title"));

            ComponentName game = new ComponentName("com.example.star", "com.example.star.Main");
            // Registering a launcher activity makes the package count as installed, so the
            // open-app prompt is offered.
            shadowOf(ads.getApplication().getPackageManager()).addActivityIfNotPresent(game);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(ads.getApplication().getPackageManager()).addIntentFilterForActivity(game, filter);
            open(item);
            // The prompt appears within two seconds of the show.
            play(2000);
            AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(prompt.isShowing());
            prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            TestSdk.idle(60);
            // the activity of the first start keeps the instrumentation of that start
            Instrumentation instrumentation = ReflectionHelpers.getField(TestSdk.start(), "mInstrumentation");
            Intent started = ReflectionHelpers.callInstanceMethod(shadowOf(instrumentation), "getNextStartedActivity");
            assertEquals("com.example.star", started.getComponent().getPackageName());
        }
    }

    /** The ad-data events the report service handed to analytics, as their stored values. */
    private static List<String> tracked() {
        List<String> events = new ArrayList<>();
        // Reads the stored events under the key ad_gdt_data straight from the analytics database.
        try (Cursor c = CoreManager.instance().getApplication().openOrCreateDatabase("dn_statistics.db", 0, null)
                .rawQuery("SELECT event_values FROM dn_statistics WHERE event_key = ?", new String[]{"ad_gdt_data"})) {
            while (c.moveToNext()) {
                events.add(c.getString(0));
            }
        } catch (android.database.sqlite.SQLiteException noTableYet) {
            // nothing tracked yet
        }
        return events;
    }
}
