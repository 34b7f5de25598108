package com.norneVio.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.brilavan.ad.Ads;
import com.brilavan.ad.common.AdCoordinator;
import com.brilavan.ad.common.AdParam;
import com.brilavan.ad.common.AdSourceRequest;
import com.brilavan.core.common.utils.PrefsManager;
import com.brilavan.core.kinetic.common.param.Utils;
import com.brilavan.core.kinetic.jni.ADNative;
import com.mbridge.msdk.AdActivity;
import com.mbridge.msdk.AdServer;
import com.mbridge.msdk.FullScreenAd;
import com.mbridge.msdk.nativex.view.MBMediaView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import local.server.ReportService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sdk.TestSdk;

/**
 * The Mintegral network from the start through AdCoordinator: SDK start and the cold-start
 * splash, native, new interstitial, reward video and splash items (bid or plain), their statuses,
 * ADManager callbacks and win/loss notices, and the error paths.
 */
@RunWith(RobolectricTestRunner.class)
public class MobivistaAdapterTest {
    /**
     * Static and created only while null, so every later test reuses the report service registered
     * first, along with its replies.
     */
    private static ReportService report;
    private AdCoordinator ads;
    private Ads.Recorder recorder;

    @Before
    public void start() throws Exception {
        // ANDROID_ID is set before the SDK starts. The reward test compares the callback's prefix
        // with Utils.get_androidid().
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        if (report == null) {
            report = new ReportService().register(TestSdk.server());
            report.whiteList = "{\"white_flag\":\"0\",\"names\":[],\"cfg\":{\"bd_gap\":1,\"bd_mount\":5,\"bd_enable\":1}}";
            report.upload = "{\"errCode\":200}";
            PrefsManager.putInt("mmkv_bd_gap", 1);
        }
        TestSdk.start();
        ads = AdCoordinator.getAdManager();
        recorder = new Ads.Recorder();
        // The slots are put again before each test. The asserted ecpms are 650 times the last
        // argument: 1.20 gives 780, 0.80 gives 520 and 0.50 gives 325.
        AdServer.slots.put("mv_msg", new AdServer.Slot("Native", "a native video", Ads.picture(), "1.20"));
        AdServer.slots.put("mv_plaque", new AdServer.Slot("Plaque", "an interstitial", null, "0.80"));
        AdServer.slots.put("mv_video", new AdServer.Slot("Video", "the end card", null, "2.00"));
        AdServer.slots.put("mv_sp", new AdServer.Slot("Splash", "a splash", null, "0.50"));
    }

    /**
     * The params start with agent=mobvista, followed by the caller's extras.
     */
    private String load(int id, String type, String code, String... extra) throws Exception {
        List<String> params = new ArrayList<>(Arrays.asList("agent", "mobvista"));
        params.addAll(Arrays.asList(extra));
        String item = Ads.item(id, type, type, code, params.toArray(new String[0]));
        ads.loadAd(item);
        TestSdk.idle(60);
        return item;
    }

    /** Loads a bidding item and lets it win its bid. */
    private String won(int id, String type, String code, String... extra) throws Exception {
        // bidding=1 comes first; the caller's extras follow, and load adds agent=mobvista ahead of
        // both.
        List<String> params = new ArrayList<>(Arrays.asList("bidding", "1"));
        params.addAll(Arrays.asList(extra));
        String item = load(id, type, code, params.toArray(new String[0]));
        // true with price 0 marks the bid as won, which lets the item load by its token.
        ads.updateAdState(item, true, 0);
        TestSdk.idle(60);
        return item;
    }

    private void open(String item) throws Exception {
        // Reads the item's own id back from its JSON, then opens with the status currently held
        // for it.
        ads.openAdFromJson(Ads.status(item, ADNative.statuses.get(new JSONObject(item).getInt("id"))));
        TestSdk.idle(60);
    }

    private int status(int id) {
        return ADNative.statuses.get(id);
    }

    /**
     * Returns the first recorded call with the prefix, or null. Callers end the prefix with a
     * space, so "openFail:31 " does not match a call for id 310.
     */
    private String call(String prefix) {
        for (String c : recorder.calls) {
            if (c.startsWith(prefix)) {
                return c;
            }
        }
        return null;
    }

    private AdActivity played() {
        Intent intent = AdActivity.started.get(AdActivity.started.size() - 1);
        return Robolectric.buildActivity(AdActivity.class, intent).setup().get();
    }

    /**
     * Depth-first search for the first view whose tag equals tagOrClass or whose class is exactly
     * it. Subclasses do not match, and the result is null if nothing is found.
     */
    private static View find(View view, Object tagOrClass) {
        if (tagOrClass.equals(view.getTag()) || tagOrClass == view.getClass()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), tagOrClass);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Polls for up to 15000 ms for an upload body that holds the quoted event name and contains
     * the sid anywhere.
     */
    private boolean uploaded(String event, String sid) throws Exception {
        return TestSdk.await(() -> {
            for (String body : report.uploads) {
                if (body.contains("\"" + event + "\"") && body.contains(sid)) {
                    return true;
                }
            }
            return false;
        }, 15000);
    }

    @Test
    public void sdkStartsWithItsSourceAndTheColdStartSplashShowsAndIsTracked() throws Exception {
        assertTrue(ads.findAdapter("MOBVISTA") instanceof MobivistaAdapter);
        assertEquals("mv100001", AdServer.appId);
        assertEquals("mvk100001", AdServer.appKey);

        AdServer.slots.put("mv_splash", new AdServer.Slot("Cold", "a cold-start splash", null, null));
        assertTrue(ads.loadAdSource(new AdSourceRequest("mobvista")));
        TestSdk.idle(60);
        View decor = TestSdk.controller.get().getWindow().getDecorView();
        View splash = find(decor, "mbsplash");
        assertNotNull(splash);
        ViewGroup container = (ViewGroup) splash.getParent();
        find(splash, "skip").performClick();
        // Skip detaches both the splash and its container from the window.
        assertNull(splash.getParent());
        assertNull(container.getParent());
        assertTrue(uploaded("ad_splash_default_loaded", "s_mv_splash"));
        assertTrue(uploaded("ad_splash_splash_showed", "s_mv_splash"));

        // Once the slot is removed, the next cold start for the same sid is reported as a load
        // failure.
        AdServer.slots.remove("mv_splash");
        ads.loadAdSource(new AdSourceRequest("mobvista"));
        assertTrue(uploaded("ad_splash_default_loadfail", "s_mv_splash"));
    }

    @Test
    public void nativeBidsLoadsByTokenShowsItsMediaViewAndSendsTheWinWhenBound() throws Exception {
        String item = won(10, "msg", "mv_msg", "subStyle", "0", "x", "0", "y", "0", "width", "300");
        assertEquals(780, (int) ADNative.ecpms.get(10));
        assertEquals(AdParam.STATUS_LOADED, status(10));
        int notices = AdServer.notices.size();
        open(item);
        View decor = TestSdk.controller.get().getWindow().getDecorView();
        assertTrue(TestSdk.await(() -> find(decor, MBMediaView.class) != null, 2000));
        MBMediaView media = (MBMediaView) find(decor, MBMediaView.class);
        assertTrue(recorder.calls.contains("show:10") && recorder.calls.contains("openSuccess:10"));
        // Opening sends exactly one notice, the win. It names the bid token (tk followed by
        // digits) and the unit.
        assertEquals(notices + 1, AdServer.notices.size());
        assertTrue(AdServer.notices.get(notices).matches("win:tk\\d+_mv_msg"));
        media.performClick();
        assertTrue(recorder.calls.contains("click:10"));
        ads.closeAD(Ads.status(item, 6));
        // Closing empties the media view.
        assertEquals(0, media.getChildCount());
        assertEquals(AdParam.STATUS_CLOSED, status(10));

        load(11, "msg", "mv_msg");
        assertEquals(AdParam.STATUS_LOADED, status(11));
        assertEquals(Arrays.asList(3, 5), Ads.events("p11"));
        // A load without bidding records no ecpm.
        assertFalse(ADNative.ecpms.containsKey(11));
    }

    @Test
    public void interstitialShowsReportsItsShowClickAndCloseOnTheShownItem() throws Exception {
        String item = load(20, "plaque", "mv_plaque");
        assertEquals(AdParam.STATUS_LOADED, status(20));
        open(item);
        AdActivity screen = played();
        assertTrue(recorder.calls.contains("show:20"));
        // The ad click goes to the first child of the close button's parent. This click has to
        // come before close.
        View root = screen.getWindow().getDecorView();
        ((ViewGroup) find(root, "close").getParent()).getChildAt(0).performClick();
        find(root, "close").performClick();
        assertTrue(recorder.calls.contains("click:20"));
        assertTrue(recorder.calls.contains("openSuccess:20"));
        assertEquals(AdParam.STATUS_CLOSED, status(20));
        assertEquals(Arrays.asList(3, 5, 6, 7, 8), Ads.events("p20"));

        open(won(21, "plaque", "mv_plaque"));
        played().getWindow().getDecorView().findViewWithTag("close").performClick();
        assertTrue(recorder.calls.contains("openSuccess:21"));
        assertTrue(AdServer.notices.get(AdServer.notices.size() - 1).matches("win:tk\\d+_mv_plaque"));
    }

    @Test
    public void rewardVideoRewardsOnTheEndCardWithTradeIdAndSidAndOnlyAWatchedVideoSucceeds() throws Exception {
        open(load(30, "video", "mv_video", "trade_id", "t30"));
        AdActivity screen = played();
        assertFalse(recorder.has("reward:30"));
        // Runs PLAY_MS of main-looper time so the video plays to its end card. No reward is given
        // before then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AdActivity.PLAY_MS));
        assertTrue(recorder.calls.contains("reward:30"));
        String callback = FullScreenAd.rewardCallbacks.get(FullScreenAd.rewardCallbacks.size() - 1);
        // The callback is the Android id, then '|', then JSON with tradeId and sid. The sid is "s"
        // plus the item id, so item 30 gives "s30".
        assertEquals(Utils.get_androidid(), callback.substring(0, callback.indexOf('|')));
        JSONObject extra = new JSONObject(callback.substring(callback.indexOf('|') + 1));
        assertEquals("t30", extra.getString("tradeId"));
        assertEquals("s30", extra.getString("sid"));
        screen.getWindow().getDecorView().findViewWithTag("close").performClick();
        assertTrue(recorder.calls.contains("openSuccess:30"));
        assertEquals(AdParam.STATUS_CLOSED, status(30));

        // A won video closed before it plays gives no reward. It fails the open with "video is not
        // complete" and still ends CLOSED.
        open(won(31, "video", "mv_video"));
        played().getWindow().getDecorView().findViewWithTag("close").performClick();
        assertFalse(recorder.has("reward:31"));
        assertFalse(recorder.has("openSuccess:31"));
        assertTrue(call("openFail:31 ").contains("video is not complete"));
        assertEquals(AdParam.STATUS_CLOSED, status(31));
    }

    @Test
    public void splashBidsLoadsByTokenShowsInTheSplashLayoutAndClosesAtTheEndOfItsCountdown() throws Exception {
        String item = won(40, "splash", "mv_sp");
        assertEquals(325, (int) ADNative.ecpms.get(40));
        assertEquals(AdParam.STATUS_LOADED, status(40));
        open(item);
        View splash = find(ads.getAdLayout("splash"), "mbsplash");
        assertNotNull(splash);
        assertTrue(recorder.calls.contains("show:40"));
        assertTrue(AdServer.notices.get(AdServer.notices.size() - 1).matches("win:tk\\d+_mv_sp"));
        ((ViewGroup) splash).getChildAt(0).performClick();
        assertTrue(recorder.calls.contains("click:40"));
        // 5 s covers the countdown, after which the splash detaches itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(splash.getParent());
        assertTrue(recorder.calls.contains("openSuccess:40"));
        assertEquals(AdParam.STATUS_CLOSED, status(40));
    }

    @Test
    public void aLostBidLoadsNothingAndAWonBidNotShownSendsItsLossWhenReleased() throws Exception {
        String lost = load(50, "plaque", "mv_plaque", "bidding", "1");
        assertEquals(520, (int) ADNative.ecpms.get(50));
        // A bid lost at 900 sends a loss with price_not_highest. The item stays REQUESTED and
        // never loads.
        ads.updateAdState(lost, false, 900);
        TestSdk.idle(60);
        assertTrue(AdServer.notices.get(AdServer.notices.size() - 1).matches("loss:tk\\d+_mv_plaque:price_not_highest"));
        assertEquals(AdParam.STATUS_REQUESTED, ads.findAdParamById(50).getStatus());

        // For each type, a won item that is discarded unshown sends exactly one loss notice.
        String[][] items = {{"51", "msg", "mv_msg"}, {"52", "plaque", "mv_plaque"}, {"53", "video", "mv_video"}, {"54", "splash", "mv_sp"}};
        for (String[] it : items) {
            int id = Integer.parseInt(it[0]);
            String item = won(id, it[1], it[2]);
            assertEquals(it[1], AdParam.STATUS_LOADED, status(id));
            int before = AdServer.notices.size();
            ads.discardAd(item);
            TestSdk.idle(60);
            assertEquals(it[1], before + 1, AdServer.notices.size());
            assertTrue(it[1], AdServer.notices.get(before).matches("loss:tk\\d+_" + it[2] + ":price_not_highest"));
        }

        // An empty description with a null price bids with ecpm 0.
        AdServer.slots.put("mv_nobid", new AdServer.Slot("No bid", "", null, null));
        load(55, "video", "mv_nobid", "bidding", "1");
        assertEquals(0, (int) ADNative.ecpms.get(55));
    }

    @Test
    public void overlappingSplashBidsEachLoadByTheirOwnToken() throws Exception {
        // Two splash units bid at the same time. Each loads by its own token, and both reach
        // LOADED.
        AdServer.slots.put("mv_sp2", new AdServer.Slot("Splash 2", "another splash", null, "0.60"));
        String first = load(60, "splash", "mv_sp", "bidding", "1");
        String second = load(61, "splash", "mv_sp2", "bidding", "1");
        ads.updateAdState(first, true, 0);
        ads.updateAdState(second, true, 0);
        TestSdk.idle(60);
        assertEquals(AdParam.STATUS_LOADED, status(60));
        assertEquals(AdParam.STATUS_LOADED, status(61));
        open(first);
        assertTrue(recorder.calls.contains("show:60"));
    }

    @Test
    public void unknownUnitsFailTheirLoadAndAnOpenWithNothingLoadedFailsAtOnce() throws Exception {
        String[] types = {"msg", "plaque", "video", "splash"};
        for (int i = 0; i < types.length; i++) {
            load(70 + i, types[i], "mv_none");
            assertEquals(types[i], AdParam.STATUS_FAILED, status(70 + i));
            assertTrue(types[i], call("loadFail:" + (70 + i) + " ").contains("no fill for unit mv_none"));
        }
        // An empty unit id fails the load with "unit id is empty". Opening it then fails with "not
        // ready" and still ends CLOSED.
        String empty = load(74, "plaque", "");
        assertTrue(call("loadFail:74 ").contains("unit id is empty"));
        open(empty);
        assertTrue(call("openFail:74 ").contains("not ready"));
        assertEquals(AdParam.STATUS_CLOSED, status(74));

        // two bid videos of one unit share its handler: the second open finds its ad played
        AdServer.slots.put("mv_shared", new AdServer.Slot("Shared", "", null, "1.00"));
        String a = won(75, "video", "mv_shared");
        String b = won(76, "video", "mv_shared");
        open(a);
        played().getWindow().getDecorView().findViewWithTag("close").performClick();
        open(b);
        assertTrue(call("openFail:76 ").contains("no ad loaded for unit mv_shared"));
    }
}
