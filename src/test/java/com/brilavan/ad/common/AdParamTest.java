package com.brilavan.ad.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;

import com.brilavan.ad.Ads;
import com.brilavan.core.kinetic.jni.ADNative;
import com.brilavan.core.kinetic.jni.UmengNative;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

import sdk.TestSdk;

/**
 * The rules of an ad item (status and event order, one-shot reports, open timeout, clicks,
 * bidding, award phase), splash tracking, the render of a position, and the module's activity
 * destroy (last, as it ends the activity).
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AdParamTest {
    private Ads.Recorder recorder;

    @Before
    public void start() throws Exception {
        TestSdk.start();
        recorder = new Ads.Recorder();
    }

    /**
     * The type doubles as the open type and the code is "c" plus the id; a rejected JSON fails the
     * test here.
     */
    private static AdParam item(int id, String type) throws Exception {
        AdParam ad = new AdParam();
        assertTrue(ad.loadFromJson(Ads.item(id, type, type, "c" + id)));
        return ad;
    }

    private static UmengNative.Event lastUmeng() {
        // The newest analytics event; this throws on an empty list.
        return UmengNative.events.get(UmengNative.events.size() - 1);
    }

    @Test
    public void a_statusAndEventsMoveForwardAndEachReportHappensOnce() throws Exception {
        AdParam ad = item(1, "icon");
        ad.onNativeSuccess();
        // The second success is a duplicate and must add no event or report.
        ad.onNativeSuccess();
        ad.onNativeShown();
        assertEquals(AdParam.STATUS_SHOWING, (int) ADNative.statuses.get(1));
        ad.onSelfShow();
        ad.onLoadData();
        ad.onLoadSuccess();
        ad.onOpenSuccess();
        // An open fail after the open success is ignored, as the openFail check below shows.
        ad.onOpenFailSimple("1", "late");
        ad.onCloseAd();
        ad.onCloseAd();
        // Four events in this order, despite the repeated success and close calls.
        assertEquals(Arrays.asList(5, 6, 7, 3), Ads.events("p1"));
        assertEquals(AdParam.STATUS_CLOSED, (int) ADNative.statuses.get(1));
        assertEquals(1, recorder.calls.stream().filter(c -> c.equals("show:1")).count());
        assertFalse(recorder.has("openFail:1"));
        // The second close must not report status 8 again.
        assertEquals(1, recorder.calls.stream().filter(c -> c.equals("status:1:8")).count());

        AdParam failing = item(2, "plaque");
        // Two load fails and two open fails give one event, one report of each, and the message of
        // the first open fail.
        failing.onLoadFail("", "one");
        failing.onLoadFail("", "two");
        failing.onOpenFailSimple("", "first");
        failing.onOpenFailSimple("", "second");
        assertEquals(Arrays.asList(4), Ads.events("p2"));
        assertEquals(1, recorder.calls.stream().filter(c -> c.startsWith("loadFail:2")).count());
        assertEquals(1, recorder.calls.stream().filter(c -> c.startsWith("openFail:2")).count());
        assertTrue(recorder.calls.toString().contains("msg=/first"));
    }

    @Test
    public void b_aFullScreenItemNotShownIn6sFailsToOpen() throws Exception {
        AdParam late = item(3, "plaque");
        late.onNativeSuccess();
        late.onNativeShown();
        AdParam shown = item(4, "video");
        shown.onNativeSuccess();
        shown.onNativeShown();
        shown.onSelfShow();
        // 5.9 s then 0.2 s straddle the 6 s open timeout; only the item never self-shown fails,
        // with code -7.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5900));
        assertFalse(recorder.has("openFail:3"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(recorder.calls.toString().contains("openFail:3 ") && recorder.calls.toString().contains("code=-7/ msg=open ad timeout/"));
        assertFalse(recorder.has("openFail:4"));
    }

    @Test
    public void c_clicksBiddingAndAwardPhaseAreReportedOnce() throws Exception {
        AdParam ad = item(5, "video");
        ad.onNativeSuccess();
        ad.onClick();
        ad.onClick();
        // Every click reaches the recorder, but event 8 is kept once; after the third click the
        // analytics event counts 3.
        assertEquals(1, Ads.events("p5").stream().filter(s -> s == 8).count());
        ad.onClick();
        assertEquals("ad_click_num", lastUmeng().id);
        assertEquals("3", lastUmeng().params.get("clickNum"));
        assertEquals(3, recorder.calls.stream().filter(c -> c.equals("click:5")).count());

        ad.onBiddingEcpm(50);
        // The first bidding price stays; 80 changes neither the native copy nor the item.
        ad.onBiddingEcpm(80);
        assertEquals(50, (int) ADNative.ecpms.get(5));
        assertEquals(50, ad.getEcpm());

        // With phase 3 set and two rewards, one before and one after the open success, one reward
        // is reported and the phase event reads 2.
        ad.setAwardPhase(3);
        ad.onReward();
        ad.onOpenSuccess();
        ad.onReward();
        assertEquals("ad_video_award_phase", lastUmeng().id);
        assertEquals("2", lastUmeng().params.get("phase"));
        assertEquals(1, recorder.calls.stream().filter(c -> c.equals("reward:5")).count());
    }

    /** The analytics events stored under keys starting with prefix, as "key values". */
    private static List<String> tracked(String prefix) {
        List<String> events = new ArrayList<>();
        try (Cursor c = AdCoordinator.getAdManager().getApplication().openOrCreateDatabase("dn_statistics.db", 0, null)
                .rawQuery("SELECT event_key, event_values FROM dn_statistics WHERE event_key LIKE ? ORDER BY id", new String[]{prefix + "%"})) {
            while (c.moveToNext()) {
                events.add(c.getString(0) + " " + c.getString(1));
            }
        }
        return events;
    }

    @Test
    public void d_splashTrackingReportsTheConfiguredPlacement() throws Exception {
        AdParam.trackEvent("headline", AdParam.AdStatus.LOADING, "887000001");
        // The 1.5 s between load and loaded is what the duration field measures below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        AdParam.trackEvent("headline", AdParam.AdStatus.LOADSUCC, "887000001");
        AdParam.trackEvent("headline", AdParam.AdStatus.SHOW, "887000001");
        AdParam.trackEvent("headline", AdParam.AdStatus.SHOW, "no_such_code");
        AdParam.trackEvent("headline", AdParam.AdStatus.CLOSE, "887000001");
        List<String> events = tracked("ad_splash_");
        List<String> keys = new ArrayList<>();
        for (String event : events) {
            keys.add(event.substring(0, event.indexOf(' ')));
        }
        // Five calls write six keys, so this list pins the count and the order alike.
        assertEquals(Arrays.asList("ad_splash_default_load", "ad_splash_default_loaded", "ad_splash_show",
                "ad_splash_splash_show", "ad_splash_showed", "ad_splash_splash_showed"), keys);
        // The part after the first space is a JSON object.
        JSONObject loaded = new JSONObject(events.get(1).substring(events.get(1).indexOf(' ') + 1));
        // The sid comes from the placement configured for headline code 887000001.
        assertEquals("s_hl_splash", loaded.getString("ad_sid"));
        assertEquals("100", loaded.getString("ecpm"));
        assertTrue(loaded.getInt("headline_887000001_duration") >= 1500);
    }

    @Test
    public void e_aRenderBindsAndLocksItsPositionsNextItemUntilReleased() throws Exception {
        final List<String> heard = new ArrayList<>();
        AdRender render = ADManager.getInstance().createRender("splash", new AdRender.RenderListener() {
            public void onClose() { heard.add("close"); }
            public void onCancel() { heard.add("cancel"); }
            public void onLoaded() { heard.add("loaded"); }
            public void onFailed(AdError error) { heard.add("failed"); }
            public void onLoadResult(boolean success) { heard.add("result " + success); }
            public void onStatus(AdError error) { heard.add("status"); }
            public void onShow() { heard.add("show"); }
            public void onReady() { heard.add("ready"); }
        });
        AdParam failed = new AdParam();
        failed.loadFromJson(Ads.item(6, "splash", "", "c6", "positionName", "splash"));
        // A failed item on the same position reaches the render first, as "failed".
        failed.onLoadFail("", "none");
        AdParam ad = new AdParam();
        ad.loadFromJson(Ads.item(7, "splash", "", "c7", "positionName", "splash"));
        ad.onNativeSuccess();
        assertSame(ad, render.getAdParam());
        assertEquals("splash", ad.getOpenType());
        // A bound item holds one lock, and release takes it back to 0.
        assertEquals(1, (int) ADNative.locks.get(7));
        ad.onSelfShow();
        render.release();
        assertEquals(0, (int) ADNative.locks.get(7));
        assertEquals(Arrays.asList("failed", "loaded", "result true", "show"), heard);
        AdParam next = new AdParam();
        next.loadFromJson(Ads.item(8, "splash", "", "c8", "positionName", "splash"));
        // After release the render binds nothing more: the next success on the position is neither
        // taken nor locked.
        next.onNativeSuccess();
        assertNull(render.getAdParam());
        assertNull(ADNative.locks.get(8));
    }

    /**
     * The z prefix keeps this test last under NAME_ASCENDING.
     */
    @Test
    public void z_aDestroyedActivityLosesItsAdLayouts() throws Exception {
        AdCoordinator ads = AdCoordinator.getAdManager();
        // The activity's hash code, as a string, keys its layouts.
        String hash = "" + TestSdk.controller.get().hashCode();
        // Asking for a layout makes the entry for the current activity.
        ads.getAdLayout("msg");
        assertTrue(ads.layoutsByActivity.containsKey(hash));
        TestSdk.controller.pause().stop().destroy();
        assertFalse(ads.layoutsByActivity.containsKey(hash));
    }
}
