package com.norneVio.ADAgents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ad.gdt.R;
import com.brilavan.ad.Ads;
import com.brilavan.ad.common.AdCoordinator;
import com.brilavan.ad.common.AdParam;
import com.brilavan.ad.common.AdSourceRequest;
import com.brilavan.core.kinetic.jni.ADNative;
import com.qq.e.comm.AdServer;
import com.qq.e.comm.managers.GDTAdSdk;

import java.time.Duration;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

import sdk.TestSdk;

/**
 * GDT splashes: the cold-start ones a request for the GDT source opens (the SDK's own and the
 * native-rendered one, tracked by placement), and the per-item splash through AdCoordinator with
 * its 6 s timeout. The cold start comes first: it is what starts the SDK here.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GdtSplashTest {
    /**
     * The tracked events for a splash that loads, shows and is clicked once. Both cold-start tests
     * compare against this exact string, so the order of events matters.
     */
    private static final String LOADED_SHOWN_CLICKED = "[ad_splash_default_loaded, ad_splash_show, ad_splash_splash_show, "
            + "ad_splash_showed, ad_splash_splash_showed, ad_splash_click, ad_splash_splash_click]";
    private AdCoordinator ads;
    private Ads.Recorder recorder;
    private Activity activity;

    @Before
    public void start() throws Exception {
        activity = TestSdk.start();
        ads = AdCoordinator.getAdManager();
        recorder = new Ads.Recorder();
    }

    /**
     * Moves the main looper's clock forward by ms and runs every task that falls due. The
     * countdowns and the 6 s timeout below advance only through this.
     */
    private static void pass(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Loads a splash item for the given slot code and returns its JSON, so that open and close can
     * refer to the same item.
     */
    private String load(int id, String code, String... extra) throws Exception {
        String item = GdtAds.item(id, "splash", "splash", code, extra);
        ads.loadAd(item);
        TestSdk.idle(60);
        return item;
    }

    /**
     * Opens the item with whatever status the native side holds for the id, then lets 20 ms pass
     * before any assertion on the layout.
     */
    private void open(String item, int id) throws Exception {
        ads.openAdFromJson(Ads.status(item, ADNative.statuses.get(id)));
        TestSdk.idle(60);
        pass(20);
    }

    /**
     * Runs first because of the name order. The GDT source request here is what starts the SDK,
     * which the app id check confirms.
     */
    @Test
    public void a_coldSplashStartsTheSdkShowsItsCountdownAndEnds() throws Exception {
        GdtAds.configure("[{\"code\":\"g_cold\",\"type\":\"splash\",\"sid\":\"s_gdt_cold\",\"ecpm\":90}]", false);
        AdServer.slots.put("g_cold", new AdServer.Slot("Cold", 90));
        ads.loadAdSource(new AdSourceRequest("gdt"));
        TestSdk.idle(60);
        assertEquals(GdtAds.APP_ID, GDTAdSdk.appId);
        FrameLayout layer = ads.getAdLayout("splash");
        View container = layer.findViewById(R.id.splash_container);
        assertTrue(GdtSplashAgent.getInstance().isShowing);
        assertEquals("5 点击跳过", ((TextView) layer.findViewById(R.id.skip_view)).getText().toString());
        container.findViewWithTag("ad").performClick();
        // The countdown starts at 5. After 2500 ms it reads 3, and after 5100 ms in total the
        // splash is gone.
        pass(2500);
        assertEquals("3 点击跳过", ((TextView) layer.findViewById(R.id.skip_view)).getText().toString());
        pass(2600);
        assertNull(layer.findViewById(R.id.splash_container));
        assertFalse(GdtSplashAgent.getInstance().isShowing);
        assertEquals(LOADED_SHOWN_CLICKED, Ads.tracked("s_gdt_cold").toString());
    }

    @Test
    public void b_coldNativeRenderedSplashShowsItsPictureCountsDownAndEnds() throws Exception {
        GdtAds.configure("[{\"code\":\"g_nat\",\"type\":\"natSplash\",\"sid\":\"s_gdt_nat\",\"ecpm\":80}]", false);
        AdServer.Slot slot = new AdServer.Slot("Native", 80);
        slot.imageUrl = Ads.picture();
        AdServer.slots.put("g_nat", slot);
        ads.loadAdSource(new AdSourceRequest("gdt"));
        assertTrue(GdtSplashRenderer.getInstance().opened);
        final ImageView picture = activity.findViewById(R.id.img_vertical_big);
        // The picture loads asynchronously, so the test waits up to 3000 ms for a drawable before
        // checking the countdown.
        assertTrue(TestSdk.await(() -> picture.getDrawable() != null, 3000));
        pass(20);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.tt_native_splash_bg).getVisibility());
        assertEquals("跳过 5", ((TextView) activity.findViewById(R.id.countDownView)).getText().toString());
        picture.performClick();
        // One 5000 ms pass covers the whole "跳过 5" countdown and ends the native-rendered splash.
        pass(5000);
        assertNull(activity.findViewById(R.id.native_container));
        assertFalse(GdtSplashRenderer.getInstance().opened);
        assertEquals(LOADED_SHOWN_CLICKED, Ads.tracked("s_gdt_nat").toString());
    }

    @Test
    public void c_itemSplashOpensInTheSplashLayerIsClickedAndEndsWithItsCountdown() throws Exception {
        AdServer.slots.put("g_splash", new AdServer.Slot("Splash", 150));
        String item = load(70, "g_splash");
        assertEquals(AdParam.STATUS_LOADED, (int) ADNative.statuses.get(70));
        open(item, 70);
        View container = ads.getAdLayout("splash").findViewById(R.id.splash_container);
        assertNotNull(container.findViewWithTag("ad"));
        assertTrue(recorder.calls.contains("show:70"));
        container.findViewWithTag("ad").performClick();
        assertTrue(recorder.calls.contains("click:70"));
        pass(5000);
        assertTrue(recorder.calls.contains("openSuccess:70"));
        assertEquals(AdParam.STATUS_CLOSED, (int) ADNative.statuses.get(70));
        assertNull(ads.getAdLayout("splash").findViewById(R.id.splash_container));
    }

    @Test
    public void d_itemSplashClosesAfter6s_onCloseAndFailsWithoutAnAd() throws Exception {
        AdServer.Slot slow = new AdServer.Slot("Slow", 150);
        slow.seconds = 10;
        AdServer.slots.put("g_slow", slow);
        open(load(71, "g_slow"), 71);
        // The slot runs for 10 s, yet the item splash closes between 5900 ms and 6100 ms. The 6 s
        // timeout ends it before the slot's own length.
        pass(5900);
        assertEquals(AdParam.STATUS_SHOWING, (int) ADNative.statuses.get(71));
        pass(200);
        assertEquals(AdParam.STATUS_CLOSED, (int) ADNative.statuses.get(71));
        assertNull(ads.getAdLayout("splash").findViewById(R.id.splash_container));

        String closed = load(72, "g_slow");
        open(closed, 72);
        ads.closeAD(Ads.status(closed, 6));
        TestSdk.idle(60);
        assertEquals(AdParam.STATUS_CLOSED, (int) ADNative.statuses.get(72));
        assertNull(ads.getAdLayout("splash").findViewById(R.id.splash_container));

        // A code with no slot fails at load, with no open attempted.
        load(73, "no_such_slot");
        assertEquals(AdParam.STATUS_FAILED, (int) ADNative.statuses.get(73));

        AdServer.slots.put("g_splash_bid", new AdServer.Slot("Bid", 180));
        String bid = load(74, "g_splash_bid", "bidding", "1");
        // The bid is won before the open. The win notice carries the slot's ecpm, 180.
        ads.updateAdState(bid, true, 0);
        open(bid, 74);
        assertTrue(AdServer.notices.contains("win:g_splash_bid:180"));
    }

    @Test
    public void e_aSplashOpenedOverAnotherClosesAfterItsOwn6s() throws Exception {
        pass(6000); // the splash d_ left on screen ends first
        AdServer.Slot slow = new AdServer.Slot("Slower", 150);
        slow.seconds = 20;
        AdServer.slots.put("g_slower", slow);
        String first = load(75, "g_slower");
        String second = load(76, "g_slower");
        open(first, 75);
        pass(3000);
        // Opening a second splash closes the first at once. The second's 6 s counts from its own
        // open: it is still showing at 5800 ms and closed by 6100 ms.
        open(second, 76);
        assertEquals(AdParam.STATUS_CLOSED, (int) ADNative.statuses.get(75));
        pass(5800);
        assertEquals(AdParam.STATUS_SHOWING, (int) ADNative.statuses.get(76));
        pass(300);
        assertEquals(AdParam.STATUS_CLOSED, (int) ADNative.statuses.get(76));
    }
}
