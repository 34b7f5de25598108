package com.brilavan.ad.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.brilavan.ad.Ads;
import com.brilavan.core.common.module.ServiceRegistry;
import com.brilavan.core.kinetic.jni.ADNative;
import com.brilavan.core.kinetic.jni.UmengNative;
import com.norneVio.adapter.VigameAdapter;
import com.qapp.appunion.sdk.AdServer;
import com.qapp.appunion.sdk.newapi.dialog.MiniVideoDialog;
import com.qapp.appunion.sdk.newapi.video.VideoActivity;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import sdk.TestSdk;

/**
 * The ad module at the start and the union network's items through AdCoordinator: load, open,
 * click, reward and close of each type, with their ADNative statuses and ADManager callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class AdUnionTest {
    private AdCoordinator ads;
    private Ads.Recorder recorder;

    @Before
    public void start() throws Exception {
        TestSdk.start();
        ads = AdCoordinator.getAdManager();
        recorder = new Ads.Recorder();
        // Slots are keyed by the code an item names; u_full has no picture, and u_icon carries
        // "miniVideo" where u_full has "SignleImg".
        AdServer.slots.put("u_full", new AdServer.Slot("Full", "a full screen ad", null, "SignleImg"));
        AdServer.slots.put("u_icon", new AdServer.Slot("Icon", "a mini video", null, "miniVideo"));
    }

    private String load(int id, String type, String code, String... extra) throws Exception {
        String item = Ads.item(id, type, type, code, extra);
        ads.loadAd(item);
        // Waits so the load reaches a status before the test reads it.
        TestSdk.idle(60);
        return item;
    }

    private void open(String item) throws Exception {
        // The open carries the item's current native status.
        ads.openAdFromJson(Ads.status(item, ADNative.statuses.get(new org.json.JSONObject(item).getInt("id"))));
        TestSdk.idle(60);
    }

    private VideoActivity startedVideo() {
        // The newest video intent; setup takes the activity through create, start and resume.
        Intent intent = VideoActivity.started.get(VideoActivity.started.size() - 1);
        return Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
    }

    @Test
    public void moduleLoadsTheAdapterTheListNames() throws Exception {
        assertTrue(ServiceRegistry.baseModule instanceof AdServiceImpl);
        // Adapters are found by agent name; a name the list does not hold gives null.
        assertTrue(ads.findAdapter("DNWX") instanceof VigameAdapter);
        assertNull(ads.findAdapter("vivo"));
    }

    @Test
    public void loadReachesLoadedOrFailedWithItsReason() throws Exception {
        load(1, "plaque", "u_full");
        assertEquals(AdParam.STATUS_LOADED, (int) ADNative.statuses.get(1));
        assertEquals(Arrays.asList(3, 5), Ads.events("p1"));
        assertTrue(recorder.calls.contains("status:1:3"));

        // Three ways to fail a load: an unknown slot, an empty code and an agent with no adapter,
        // each with its own reason.
        load(2, "plaque", "no_such_slot");
        load(3, "video", "");
        ads.loadAd(Ads.item(4, "plaque", "plaque", "u_full", "agent", "othernet"));
        TestSdk.idle(60);
        for (int id = 2; id <= 4; id++) {
            assertEquals(AdParam.STATUS_FAILED, (int) ADNative.statuses.get(id));
        }
        assertTrue(recorder.has("loadFail:2 ") && recorder.calls.toString().contains("no ad for slot no_such_slot"));
        assertTrue(recorder.calls.toString().contains("code is empty"));
        assertTrue(recorder.calls.toString().contains("not find this platform : othernet"));
        // A failed load leaves only event 4.
        assertEquals(Arrays.asList(4), Ads.events("p2"));
    }

    @Test
    public void interstitialShowsIsClickedAndCloses() throws Exception {
        String item = load(5, "plaque", "u_full");
        open(item);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(recorder.calls.contains("show:5"));
        View close = dialog.getWindow().getDecorView().findViewWithTag("close");
        ((FrameLayout) close.getParent()).getChildAt(0).performClick();
        close.performClick();
        TestSdk.idle(60);
        assertTrue(recorder.calls.contains("click:5"));
        assertTrue(recorder.calls.contains("openSuccess:5"));
        assertTrue(recorder.calls.contains("remove:plaque"));
        assertEquals(AdParam.STATUS_CLOSED, (int) ADNative.statuses.get(5));
        // The whole life of one interstitial, as five events in this order.
        assertEquals(Arrays.asList(3, 5, 6, 7, 8), Ads.events("p5"));
    }

    @Test
    public void rewardVideoRewardsOnlyAWatchedVideo() throws Exception {
        open(load(6, "video", "u_full"));
        VideoActivity video = startedVideo();
        // Idling the full play time completes the video, which the reward needs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(VideoActivity.PLAY_MS));
        video.getWindow().getDecorView().findViewWithTag("close").performClick();
        assertTrue(recorder.calls.contains("reward:6"));
        assertTrue(recorder.calls.contains("openSuccess:6"));
        assertEquals(AdParam.STATUS_CLOSED, (int) ADNative.statuses.get(6));

        open(load(7, "video", "u_full"));
        // Closed without idling, the video is incomplete: no reward, and an open fail.
        startedVideo().getWindow().getDecorView().findViewWithTag("close").performClick();
        assertFalse(recorder.has("reward:7"));
        assertTrue(recorder.calls.toString().contains("openFail:7 ") && recorder.calls.toString().contains("Video is not complete"));
    }

    @Test
    public void interstitialVideoAndMiniVideoIcon() throws Exception {
        open(load(8, "plaqueVideo", "u_full"));
        startedVideo().getWindow().getDecorView().findViewWithTag("close").performClick();
        assertTrue(recorder.calls.contains("openSuccess:8"));
        assertEquals(AdParam.STATUS_CLOSED, (int) ADNative.statuses.get(8));

        // x, y, width and height place the icon; x 10 becomes the left margin.
        String icon = load(9, "icon", "u_icon", "x", "10", "y", "20", "width", "120", "height", "120");
        open(icon);
        FrameLayout iconLayout = ads.getAdLayout("icon");
        // Each opened icon sits in a wrapper added last to the icon layout.
        FrameLayout wrapper = (FrameLayout) iconLayout.getChildAt(iconLayout.getChildCount() - 1);
        assertEquals(10, ((FrameLayout.LayoutParams) wrapper.getChildAt(0).getLayoutParams()).leftMargin);
        assertTrue(recorder.calls.contains("openSuccess:9"));
        wrapper.getChildAt(0).performClick();
        assertTrue(recorder.calls.contains("click:9"));
        // Clicking the mini video icon opens its dialog as well as reporting the click.
        assertTrue(ShadowDialog.getLatestDialog() instanceof MiniVideoDialog);
        ads.closeAD(Ads.status(icon, 6));
        assertNull(wrapper.getParent());
        assertEquals(AdParam.STATUS_CLOSED, (int) ADNative.statuses.get(9));
    }

    @Test
    public void bannerShowsAndCloses_aBannerArrivingAfterItsCloseIsNotShown() throws Exception {
        String banner = load(10, "banner", "u_full");
        assertEquals(AdParam.STATUS_LOADED, (int) ADNative.statuses.get(10));
        open(banner);
        FrameLayout bannerLayout = ads.getAdLayout("banner");
        View view = bannerLayout.findViewById(com.norneVio.Vigame.R.id.dn_id_banner);
        assertNotNull(view);
        assertTrue(recorder.calls.contains("show:10"));
        ads.closeAD(Ads.status(banner, 6));
        TestSdk.idle(60);
        assertNull(view.getParent());
        assertEquals(AdParam.STATUS_CLOSED, (int) ADNative.statuses.get(10));

        String late = load(11, "banner", "u_full");
        // Opened and closed at status 3 before any show, the late banner must never appear.
        ads.openAdFromJson(Ads.status(late, 3));
        ads.closeAD(Ads.status(late, 3));
        TestSdk.idle(60);
        assertNull(bannerLayout.findViewById(com.norneVio.Vigame.R.id.dn_id_banner));
        assertFalse(recorder.has("show:11"));
    }

    @Test
    public void videosWithNothingLoadedFailTheirOpen_andAnIconOpenedTwiceStaysUntilItsClose() throws Exception {
        open(load(15, "video", "no_such_slot"));
        assertTrue(recorder.has("openFail:15 "));
        open(load(16, "plaqueVideo", "no_such_slot"));
        assertTrue(recorder.has("openFail:16 "));

        String icon = load(17, "icon", "u_icon");
        open(icon);
        FrameLayout iconLayout = ads.getAdLayout("icon");
        View view = ((FrameLayout) iconLayout.getChildAt(iconLayout.getChildCount() - 1)).getChildAt(0);
        // A second open of the same icon keeps the first view attached until the close.
        open(icon);
        assertTrue(view.isAttachedToWindow());
        ads.closeAD(Ads.status(icon, 6));
        TestSdk.idle(60);
        assertFalse(view.isAttachedToWindow());
    }

    @Test
    public void discardAndBidResultsReachTheItem() throws Exception {
        String item = load(12, "plaque", "u_full");
        ads.discardAd(item);
        TestSdk.idle(60);
        assertTrue(recorder.calls.contains("discard:12"));
        assertEquals("ad_waterfall_discard", UmengNative.events.get(UmengNative.events.size() - 1).id);

        final String[] bid = {""};
        String bidding = Ads.item(13, "plaque", "plaque", "u_full", "bidding", "1");
        ads.loadAd(bidding);
        // The callback is set after the load but before the bid results arrive.
        ads.findAdParamById(13).setCallback(new AdParam.LoadCallback() {
            @Override
            public void onSuccess() {
                bid[0] += "win ";
            }

            @Override
            public void onFail() {
                bid[0] += "loss";
            }
        });
        // A win, then a loss at 120, reach the callback in that order, and 120 becomes the loss's
        // reason.
        ads.updateAdState(bidding, true, 0);
        ads.updateAdState(bidding, false, 120);
        assertEquals("win loss", bid[0]);
        UmengNative.Event loss = UmengNative.events.get(UmengNative.events.size() - 1);
        assertEquals("ad_bidding_fail", loss.id);
        assertEquals("120", loss.params.get("fail_reason"));
        assertEquals("ad_bidding_succ", UmengNative.events.get(UmengNative.events.size() - 2).id);

        load(14, "plaque", "no_such_slot");
        // Only the failed item 14 is dropped; the bidding item 13 stays.
        ads.clearExpiredAds();
        assertNull(ads.findAdParamById(14));
        assertNotNull(ads.findAdParamById(13));
    }
}
