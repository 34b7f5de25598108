package com.ad.headline;

import static com.ad.headline.HeadlineNativeTest.APP;
import static com.ad.headline.HeadlineNativeTest.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.brilavan.ad.Ads;
import com.brilavan.ad.common.AdCoordinator;
import com.brilavan.ad.common.AdParam;
import com.brilavan.ad.common.AdSourceRequest;
import com.brilavan.core.kinetic.common.param.Utils;
import com.brilavan.core.kinetic.jni.ADNative;
import com.bytedance.sdk.openadsdk.AdServer;
import com.norneVio.GDTnativeAD.GDTCountDownView;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import sdk.TestSdk;

/**
 * The Headline network's splashes (the coordinator's native and bidding splashes, the cold-start
 * native and CSJ splashes) and its full-screen and reward videos, with the automated-test show log
 * on.
 */
@RunWith(RobolectricTestRunner.class)
public class HeadlineFullScreenTest {
    private AdCoordinator ads;
    private Ads.Recorder recorder;

    @Before
    public void start() throws Exception {
        // Written and closed before TestSdk.start() runs, so the whole automated-test setting is
        // on disk by the time the SDK starts.
        try (FileWriter cfg = new FileWriter(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "clientupdate_server.cfg"))) {
            cfg.write("isAutomatedTest=true\n");
        }
        TestSdk.start();
        ads = AdCoordinator.getAdManager();
        recorder = new Ads.Recorder();
        // The SDK start only succeeds for an app listed here; HeadlineSdkFailTest leaves it out
        // and its start fails.
        AdServer.apps.add(APP);
        // The third Slot argument is the bid price: hl_splash_bid's 200 comes back as the item's
        // ecpm, and a bid against a slot with a null price fails.
        AdServer.slots.put("hl_native", new AdServer.Slot("Native", Ads.picture(), null));
        AdServer.slots.put("hl_splash", new AdServer.Slot("Splash", null, null));
        AdServer.slots.put("hl_splash_bid", new AdServer.Slot("Bidding", null, 200));
        AdServer.slots.put("hl_video_bid", new AdServer.Slot("Video", null, 120));
    }

    /**
     * The type is also passed as the openType. The idle after loadAd lets the load callbacks
     * posted to the main looper run before the caller checks the status.
     */
    private String load(int id, String type, String code, String... extra) throws Exception {
        String item = item(id, type, type, code, extra);
        ads.loadAd(item);
        TestSdk.idle(60);
        return item;
    }

    private void open(String item) throws Exception {
        // Sends the item with the status ADNative holds for its id. An id with no reported status
        // yet cannot be unboxed to an int and throws.
        ads.openAdFromJson(Ads.status(item, ADNative.statuses.get(new JSONObject(item).getInt("id"))));
        TestSdk.idle(60);
    }

    /**
     * Throws for an id that has reported no status; use ADNative.statuses.containsKey to test for
     * one.
     */
    private static int status(int id) {
        return ADNative.statuses.get(id);
    }

    /**
     * Runs the main-looper tasks due within ms, which is how the countdown and take-down timers
     * fire.
     */
    private static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Matches by prefix, so "win hl_splash_bid" counts every win notice for that code.
     */
    private static long count(String notice) {
        return AdServer.notices.stream().filter(n -> n.startsWith(notice)).count();
    }

    private ViewGroup splashLayer() {
        return ads.getAdLayout("splash");
    }

    @Test
    public void nativeSplashesShowTheirPictureAndEndWithTheCountdown() throws Exception {
        String item = load(21, "natSplash", "hl_native");
        // The load may report later than the idle, so wait up to 5000 ms for a status.
        assertTrue(TestSdk.await(() -> ADNative.statuses.containsKey(21), 5000));
        assertEquals(AdParam.STATUS_LOADED, status(21));
        open(item);
        View splash = splashLayer().getChildAt(0);
        GDTCountDownView skip = splash.findViewById(R.id.skip_view);
        assertEquals(View.VISIBLE, skip.getVisibility());
        assertNotNull(((android.widget.ImageView) splash.findViewById(R.id.img_vertical_big)).getDrawable());
        assertTrue(recorder.calls.contains("show:21"));
        splash.performClick();
        assertTrue(recorder.calls.contains("click:21"));
        // Letting the countdown run out is what ends the splash: openSuccess, the closed status
        // and removal from the layer.
        advance(5000);
        assertTrue(recorder.calls.contains("openSuccess:21"));
        assertEquals(AdParam.STATUS_CLOSED, status(21));
        assertNull(splash.getParent());

        // Item 22 is checked without idling after loadAd and must already count as loaded.
        ads.loadAd(item(22, "natSplash", "natSplash", "hl_native"));
        ads.checkAd(item(22, "natSplash", "natSplash", "hl_native"));
        assertEquals(AdParam.STATUS_LOADED, status(22));

        // The cold-start splash is added as the last child of the splash layer, after any
        // coordinator splash.
        HeadlineNativeSplash.getInstance().loadSplash("hl_native", APP, "");
        TestSdk.idle(60);
        View cold = splashLayer().getChildAt(splashLayer().getChildCount() - 1);
        assertTrue(TestSdk.await(() -> cold.findViewById(R.id.skip_view).getVisibility() == View.VISIBLE, 5000));
        advance(5000);
        assertNull(cold.getParent());
        // Two splashes close in this test, yet exactly one natSplash removal notice is expected.
        assertEquals(1, recorder.calls.stream().filter("remove:natSplash"::equals).count());
    }

    @Test
    public void aNativeSplashDrawsAShapeAppIcon_oneOpenedBeforeItsPictureCameFails() throws Exception {
        GradientDrawable icon = new GradientDrawable();
        icon.setSize(48, 48);
        // A shape drawable has no bitmap. setSize gives it the 48 by 48 intrinsic size the splash
        // needs to draw it as the app icon.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setApplicationIcon(RuntimeEnvironment.getApplication().getPackageName(), icon);
        String item = load(31, "natSplash", "hl_native");
        assertTrue(TestSdk.await(() -> ADNative.statuses.containsKey(31), 5000));
        open(item);
        View splash = splashLayer().getChildAt(splashLayer().getChildCount() - 1);
        assertNotNull(((android.widget.ImageView) splash.findViewById(R.id.img_app_icon)).getDrawable());
        advance(6000);
        assertNull(splash.getParent());

        // Opened right after loadAd with no idle, before its picture has come, so the open must
        // fail.
        String early = item(32, "natSplash", "natSplash", "hl_native");
        ads.loadAd(early);
        ads.checkAd(early);
        open(early);
        assertTrue(recorder.has("openFail:32"));
    }

    @Test
    public void aSplashClosedByCloseADReportsItsCloseOnce() throws Exception {
        String item = load(33, "splash", "hl_splash");
        open(item);
        // Closing through closeAD must still give exactly one removal notice.
        ads.closeAD(Ads.status(item, 6));
        TestSdk.idle(60);
        assertEquals(AdParam.STATUS_CLOSED, status(33));
        assertEquals(1, recorder.calls.stream().filter("remove:splash"::equals).count());
    }

    @Test
    public void aDropFlagWithoutASessionIdStillLoads_aBidWithoutAPriceFails() throws Exception {
        String extra = "{\"drop_flag\":1}";
        load(34, "splash", "hl_splash", "strategy_extra", extra);
        load(35, "plaque", "hl_splash", "strategy_extra", extra);
        load(36, "msg", "hl_splash", "strategy_extra", extra, "width", "0");
        load(37, "video", "hl_splash", "strategy_extra", extra);
        // Item 38 bids against a priced slot and reports its 200. Items 39 and 40 bid against
        // hl_splash, which has no price, and fail.
        load(38, "banner", "hl_splash_bid", "strategy_extra", extra, "bidding", "1");
        load(39, "plaque", "hl_splash", "bidding", "1");
        load(40, "video", "hl_splash", "bidding", "1");
        // Video loads report only after 2000 ms of looper time, so all four statuses are read
        // after this advance.
        advance(2000);
        TestSdk.idle(60);
        assertEquals(Arrays.asList(AdParam.STATUS_LOADED, AdParam.STATUS_LOADED, AdParam.STATUS_LOADED, AdParam.STATUS_LOADED),
                Arrays.asList(status(34), status(35), status(36), status(37)));
        assertEquals(200, (int) ADNative.ecpms.get(38));
        assertEquals(Arrays.asList(AdParam.STATUS_FAILED, AdParam.STATUS_FAILED), Arrays.asList(status(39), status(40)));
    }

    @Test
    public void adSourceOpensTheColdCsjSplashWhichShowsUntilSkippedAndGoesWhenItCannotLoad() throws Exception {
        // The cold CSJ splash loads this slot. Removing it further down makes the next load fail
        // and take the layout away.
        AdServer.slots.put("887000001", new AdServer.Slot("Cold", null, null));
        assertTrue(ads.loadAdSource(new AdSourceRequest("headline")));
        TestSdk.idle(60);
        View layout = splashLayer().findViewById(R.id.headline_splash_layout);
        View skip = layout.findViewWithTag("skip");
        assertNotNull(layout.findViewWithTag("creative"));
        // Analytics rows are matched by the item's sid, here s_hl_splash.
        assertTrue(TestSdk.await(() -> Ads.tracked("s_hl_splash").contains("ad_splash_splash_showed"), 5000));
        skip.performClick();
        TestSdk.idle(60);
        assertNull(layout.getParent());

        AdServer.slots.remove("887000001");
        ads.loadAdSource(new AdSourceRequest("headline"));
        TestSdk.idle(60);
        assertTrue(Ads.tracked("s_hl_splash").contains("ad_splash_default_loadfail"));
        assertNull(splashLayer().findViewById(R.id.headline_splash_layout));
    }

    @Test
    public void biddingSplashWinsAndShows_skipClosesIt_aLossIsSentOnce() throws Exception {
        String won = load(23, "splash", "hl_splash_bid", "bidding", "1");
        assertEquals(200, (int) ADNative.ecpms.get(23));
        // A bidding item reports LOADED only once the win is given.
        ads.updateAdState(won, true, 0);
        assertEquals(AdParam.STATUS_LOADED, status(23));
        open(won);
        View root = splashLayer().findViewById(R.id.headline_splash_layout);
        assertTrue(recorder.calls.contains("show:23"));
        root.findViewWithTag("creative").performClick();
        assertTrue(recorder.calls.contains("click:23"));
        root.findViewWithTag("skip").performClick();
        TestSdk.idle(60);
        assertNull(root.getParent());
        assertTrue(recorder.calls.contains("openSuccess:23"));
        assertEquals(AdParam.STATUS_CLOSED, status(23));

        String lost = load(24, "splash", "hl_splash_bid", "bidding", "1");
        // The lost bid carries a price of 300. Together with the win from item 23, exactly one win
        // and one loss notice must exist.
        ads.updateAdState(lost, false, 300);
        ads.discardAd(lost);
        TestSdk.idle(60);
        assertEquals(Arrays.asList(1L, 1L), Arrays.asList(count("win hl_splash_bid"), count("loss hl_splash_bid")));

        load(25, "splash", "hl_splash", "bidding", "1");
        assertEquals(AdParam.STATUS_FAILED, status(25));
    }

    @Test
    public void aSplashTheSdkDoesNotCloseIsTakenDownAfterSixSeconds() throws Exception {
        open(load(26, "splash", "hl_splash"));
        View root = splashLayer().findViewById(R.id.headline_splash_layout);
        assertTrue(recorder.calls.contains("show:26"));
        // The take-down falls between 5900 and 6100 ms after the open: still attached at 5900,
        // gone 200 ms later.
        advance(5900);
        assertNotNull(root.getParent());
        advance(200);
        assertNull(root.getParent());
        assertTrue(recorder.calls.contains("openSuccess:26"));
        assertEquals(AdParam.STATUS_CLOSED, status(26));
    }

    @Test
    public void fullScreenVideoBidsShowsAndCloses() throws Exception {
        String item = load(27, "plaque", "hl_video_bid", "bidding", "1");
        ads.updateAdState(item, true, 0);
        assertEquals(AdParam.STATUS_LOADED, status(27));
        open(item);
        Dialog video = ShadowDialog.getLatestDialog();
        assertTrue(recorder.calls.contains("show:27"));
        video.getWindow().getDecorView().findViewWithTag("bar").performClick();
        assertTrue(recorder.calls.contains("click:27"));
        video.getWindow().getDecorView().findViewWithTag("close").performClick();
        TestSdk.idle(60);
        assertTrue(recorder.calls.contains("openSuccess:27"));
        assertEquals(AdParam.STATUS_CLOSED, status(27));
        // A bid that won and was shown sends no loss notice.
        assertEquals(0, count("loss hl_video_bid"));

        load(28, "plaque", "no_slot");
        assertEquals(AdParam.STATUS_FAILED, status(28));
    }

    @Test
    public void rewardVideoRewardsOnlyAVideoPlayedToTheEnd() throws Exception {
        String item = load(29, "video", "hl_splash", "trade_id", "t29");
        // A reward video has no status until its 2000 ms load delay has passed.
        assertFalse(ADNative.statuses.containsKey(29));
        advance(2000);
        TestSdk.idle(60);
        assertEquals(AdParam.STATUS_LOADED, status(29));
        com.bytedance.sdk.openadsdk.AdSlot request = AdServer.requests.get(AdServer.requests.size() - 1);
        // The media extra carries the trade_id and sid from the item, and the user id is the
        // Android id.
        assertEquals("{\"tradeId\":\"t29\",\"sid\":\"s29\"}", request.getMediaExtra());
        assertEquals(Utils.get_androidid(), request.getUserID());
        open(item);
        // Playing for the full AdServer.VIDEO_MS is what earns the reward before the close.
        advance(AdServer.VIDEO_MS);
        assertTrue(recorder.calls.contains("reward:29"));
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag("close").performClick();
        assertTrue(recorder.calls.contains("openSuccess:29"));
        assertEquals(AdParam.STATUS_CLOSED, status(29));
        assertTrue(new File(Utils.get_ext_path(), "p29.txt").exists());

        open(load(30, "video", "hl_splash"));
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag("close").performClick();
        assertFalse(recorder.has("reward:30"));
        // The space after the id keeps this from matching openFail of an id such as 300.
        assertTrue(recorder.calls.toString().contains("openFail:30 ") && recorder.calls.toString().contains("Video is not Reward"));
    }
}
