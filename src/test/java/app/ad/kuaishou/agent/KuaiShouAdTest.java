package app.ad.kuaishou.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brilavan.ad.Ads;
import com.brilavan.ad.adapter.KuaiShouAdapter;
import com.brilavan.ad.common.AdCoordinator;
import com.brilavan.ad.common.AdParam;
import com.brilavan.ad.common.AdSourceRequest;
import com.brilavan.ad.common.NativeAdCache;
import com.brilavan.core.kinetic.jni.ADNative;
import com.brilavan.core.kinetic.jni.UmengNative;
import com.kwad.sdk.AdServer;
import com.kwad.sdk.VideoPlayer;
import com.kwad.sdk.api.KsSplashScreenAd;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lib.price.json.utils.PriceUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import sdk.TestSdk;

/**
 * The Kuaishou network from the start through AdCoordinator with agent "kuaishou": SDK init, the
 * cold-start splash, draw ads in the ad core's view, full-screen and reward videos and splash
 * items, with bidding, their ADNative statuses, ADManager callbacks and what the SDK was told.
 */
@RunWith(RobolectricTestRunner.class)
public class KuaiShouAdTest {
    private AdCoordinator ads;
    private Ads.Recorder recorder;

    @Before
    public void start() throws Exception {
        TestSdk.start();
        ads = AdCoordinator.getAdManager();
        recorder = new Ads.Recorder();
        // Slots are keyed by position id, each with a name and an eCPM. 7000000001 is the source's
        // cold-start splash position. 5003 fails to play, and 5005 carries a task used for the
        // award phase.
        AdServer.slots.put(7000000001L, new AdServer.Slot("Cold splash", 80));
        AdServer.slots.put(5001L, new AdServer.Slot("Draw", 100));
        AdServer.slots.put(5002L, new AdServer.Slot("Full", 300));
        AdServer.Slot broken = new AdServer.Slot("Broken", 300);
        broken.playError = true;
        AdServer.slots.put(5003L, broken);
        AdServer.slots.put(5004L, new AdServer.Slot("Reward", 400));
        AdServer.Slot task = new AdServer.Slot("Task", 400);
        task.taskType = 1;
        task.taskStatus = 1;
        AdServer.slots.put(5005L, task);
        AdServer.slots.put(5006L, new AdServer.Slot("Splash", 200));
    }

    private String load(int id, String type, String code, String... extra) throws Exception {
        // Every item goes to agent kuaishou at 0,0 with width 300; the extra key-value pairs come
        // after these.
        List<String> kv = new ArrayList<>(Arrays.asList("agent", "kuaishou", "subStyle", "0", "x", "0", "y", "0", "width", "300"));
        kv.addAll(Arrays.asList(extra));
        String item = Ads.item(id, type, type, code, kv.toArray(new String[0]));
        ads.loadAd(item);
        // Lets the load callbacks run before the status is checked.
        TestSdk.idle(60);
        return item;
    }

    private String won(int id, String type, String code, String... extra) throws Exception {
        List<String> kv = new ArrayList<>(Arrays.asList("bidding", "1"));
        kv.addAll(Arrays.asList(extra));
        String item = load(id, type, code, kv.toArray(new String[0]));
        // Marks the bid as won at once, so a bidding item ends up LOADED like a plain one.
        ads.updateAdState(item, true, 0);
        return item;
    }

    private void open(String item) throws Exception {
        ads.openAdFromJson(Ads.status(item, 3));
        TestSdk.idle(100);
    }

    private static void play(long ms) {
        // Advances the main looper clock; this stands in for video playback and splash timers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void closeVideo() {
        // Closes the most recent video dialog through its view tagged "close".
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag("close").performClick();
    }

    private static int count(String report) {
        int n = 0;
        for (String r : AdServer.reports) {
            // Matches by prefix, so "loss 5004" counts every loss notice for that slot, whatever
            // its price.
            n += r.startsWith(report) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void startInitialisesOnceAndTheColdStartSplashShowsIsTrackedAndGoes() throws Exception {
        assertTrue(ads.findAdapter("KUAISHOU") instanceof KuaiShouAdapter);
        ads.loadAdSource(new AdSourceRequest("kuaishou"));
        TestSdk.idle(60);
        // Exactly one init with the source's app id, even though the adapter starts and the source
        // is then loaded.
        assertEquals(1, count("init 600001"));
        FrameLayout layer = ads.getAdLayout("splash");
        ViewGroup container = layer.findViewById(com.ad.kuaishou.R.id.splash_fragment_container);
        assertEquals("splash 7000000001", container.getChildAt(0).getContentDescription());
        // Once the splash show time has passed, the splash container is gone from the layer.
        play(KsSplashScreenAd.SHOW_MS);
        assertNull(layer.findViewById(com.ad.kuaishou.R.id.splash_fragment_container));
        assertTrue(Ads.tracked("s_ks_splash").containsAll(Arrays.asList("ad_splash_default_loaded", "ad_splash_splash_showed")));
    }

    @Test
    public void drawAdDataShowsTheDrawViewWhichIsClickedAndClosed() throws Exception {
        String item = load(201, "draw", "5001");
        assertEquals(AdParam.STATUS_LOADED, (int) ADNative.statuses.get(201));
        View drawView = NativeAdCache.getInstance().getCachedData(201).getAdView();
        open(item);
        assertTrue(drawView.isAttachedToWindow());
        assertTrue(recorder.calls.contains("show:201") && recorder.calls.contains("openSuccess:201"));
        drawView.performClick();
        assertTrue(recorder.calls.contains("click:201"));
        ads.closeAD(Ads.status(item, 6));
        TestSdk.idle(60);
        assertFalse(drawView.isAttachedToWindow());
        assertEquals(AdParam.STATUS_CLOSED, (int) ADNative.statuses.get(201));

        // An unknown position fails, and its error text names that position.
        load(202, "draw", "5999");
        assertEquals(AdParam.STATUS_FAILED, (int) ADNative.statuses.get(202));
        assertTrue(recorder.calls.toString().contains("no ad for position 5999"));
    }

    @Test
    public void fullScreenVideoWinsShowsAndClosesALostBidIsReportedOnce() throws Exception {
        String item = won(203, "plaque", "5002");
        assertEquals(300, (int) ADNative.ecpms.get(203));
        assertEquals(AdParam.STATUS_LOADED, (int) ADNative.statuses.get(203));
        assertTrue(AdServer.reports.contains("tj 5002"));
        open(item);
        // The bid price is reported when the item is opened, not when it loads.
        assertTrue(AdServer.reports.contains("bid 5002 " + PriceUtils.toBidEcpm(300)));
        assertTrue(recorder.calls.contains("show:203"));
        Dialog video = ShadowDialog.getLatestDialog();
        ((ViewGroup) video.getWindow().getDecorView().findViewWithTag("close").getParent()).getChildAt(0).performClick();
        assertTrue(recorder.calls.contains("click:203"));
        play(VideoPlayer.PLAY_MS);
        closeVideo();
        TestSdk.idle(60);
        // openSuccess comes only after the video has played through and been closed.
        assertTrue(recorder.calls.contains("openSuccess:203"));
        assertEquals(AdParam.STATUS_CLOSED, (int) ADNative.statuses.get(203));

        String lost = load(204, "plaque", "5002", "bidding", "1");
        // The item loses to 500. The notice is sent when it is discarded, exactly once, and
        // carries its own eCPM of 300 rather than 0.
        ads.updateAdState(lost, false, 500);
        ads.discardAd(lost);
        TestSdk.idle(60);
        assertEquals(1, count("loss 5002 2 " + PriceUtils.toWinEcpm(300)));
        assertEquals(0, count("loss 5002 2 0"));

        // Slot 5003 fails to play: there is openFail and no openSuccess, yet the status still ends
        // CLOSED.
        open(load(205, "plaque", "5003"));
        closeVideo();
        TestSdk.idle(60);
        assertTrue(recorder.has("openFail:205 ") && !recorder.calls.contains("openSuccess:205"));
        assertEquals(AdParam.STATUS_CLOSED, (int) ADNative.statuses.get(205));
    }

    @Test
    public void rewardVideoRewardsOnlyAWatchedVideoAndStepsSetTheAwardPhase() throws Exception {
        String item = won(206, "video", "5004", "trade_id", "t206");
        open(item);
        play(VideoPlayer.PLAY_MS);
        assertTrue(recorder.calls.contains("reward:206"));
        String reward = AdServer.reports.stream().filter(r -> r.startsWith("reward 5004 ")).findFirst().get();
        JSONObject callback = new JSONObject(reward.substring("reward 5004 ".length()));
        // The reward callback's extraData carries the item's trade_id together with an sid.
        assertEquals("{\"tradeId\":\"t206\",\"sid\":\"s206\"}", callback.getString("extraData"));
        assertTrue(callback.has("thirdUserId"));
        closeVideo();
        // openSuccess does not come on the close itself; it comes within the next 500 ms.
        assertFalse(recorder.calls.contains("openSuccess:206"));
        play(500);
        assertTrue(recorder.calls.contains("openSuccess:206"));
        assertEquals(AdParam.STATUS_CLOSED, (int) ADNative.statuses.get(206));
        // A won bid that was shown sends no loss notice.
        assertEquals(0, count("loss 5004"));

        open(load(207, "video", "5004"));
        closeVideo();
        play(500);
        // Closed before the video played through, so there is no reward, and the open fails with
        // "Video is not rewarded".
        assertFalse(recorder.calls.contains("reward:207"));
        assertTrue(recorder.calls.toString().contains("openFail:207 ") && recorder.calls.toString().contains("Video is not rewarded"));

        open(load(208, "video", "5005"));
        play(VideoPlayer.PLAY_MS);
        closeVideo();
        play(500);
        // For the task slot, the item's award phase is 3, while the last tracked event reports
        // phase "2".
        assertEquals(3, ads.findAdParamById(208).getAwardPhase());
        assertTrue(recorder.calls.contains("openSuccess:208"));
        UmengNative.Event phase = UmengNative.events.get(UmengNative.events.size() - 1);
        assertEquals("ad_video_award_phase", phase.id);
        assertEquals("2", phase.params.get("phase"));
    }

    @Test
    public void splashItemWinsShowsInTheSplashLayerAndIsSkipped() throws Exception {
        String item = won(209, "splash", "5006");
        assertEquals(AdParam.STATUS_LOADED, (int) ADNative.statuses.get(209));
        open(item);
        assertTrue(AdServer.reports.contains("bid 5006 " + PriceUtils.toBidEcpm(200)));
        FrameLayout layer = ads.getAdLayout("splash");
        View skip = layer.findViewWithTag("skip");
        assertNotNull(skip);
        assertTrue(recorder.calls.contains("show:209"));
        skip.performClick();
        TestSdk.idle(60);
        assertTrue(recorder.calls.contains("openSuccess:209"));
        assertEquals(AdParam.STATUS_CLOSED, (int) ADNative.statuses.get(209));
        assertNull(layer.findViewWithTag("skip"));
        // A won splash that was shown sends no loss notice.
        assertEquals(0, count("loss 5006"));
    }
}
