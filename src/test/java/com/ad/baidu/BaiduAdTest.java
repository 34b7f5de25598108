package com.ad.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.mobads.sdk.AdServer;
import com.baidu.mobads.sdk.api.MobadsPermissionSettings;
import com.baidu.mobads.sdk.api.XNativeView;
import com.brilavan.ad.Ads;
import com.brilavan.ad.common.AdCoordinator;
import com.brilavan.ad.common.AdParam;
import com.brilavan.ad.common.AdSourceRequest;
import com.brilavan.ad.common.NativeAdCache;
import com.brilavan.ad.nat.NativeData;
import com.brilavan.core.kinetic.jni.ADNative;
import com.brilavan.core.kinetic.jni.CoreNative;
import com.norneVio.adapter.BaiduAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lib.price.json.utils.PriceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import sdk.TestSdk;

/**
 * The Baidu network from the start through AdCoordinator with agent "baidu": SDK init, express
 * and feed native data in the ad core's views, express interstitials, bidding and the cold-start
 * splash, with their ADNative statuses, ADManager callbacks and what the SDK was told.
 */
@RunWith(RobolectricTestRunner.class)
public class BaiduAdTest {
    private AdCoordinator ads;
    private Ads.Recorder recorder;

    @Before
    public void start() throws Exception {
        TestSdk.start();
        ads = AdCoordinator.getAdManager();
        recorder = new Ads.Recorder();
        // Slots are keyed by code, with the eCPM as a string. 8000001 is the cold-start splash
        // placement. bd_video has several pictures, a video, shake and download.
        AdServer.slots.put("bd_express", new AdServer.Slot("Express", "150"));
        AdServer.slots.put("bd_plaque", new AdServer.Slot("Plaque", "120"));
        AdServer.slots.put("8000001", new AdServer.Slot("Splash", "0"));
        AdServer.Slot feed = new AdServer.Slot("Feed", "150");
        feed.desc = "a feed ad";
        feed.iconUrl = Ads.picture();
        feed.imageUrl = Ads.picture();
        AdServer.slots.put("bd_feed", feed);
        AdServer.Slot video = new AdServer.Slot("Video", "90");
        video.multiPicUrls = Arrays.asList(Ads.picture(), Ads.picture());
        // A loopback address, so nothing is fetched from outside the device.
        video.videoUrl = "http://127.0.0.1/v.mp4";
        video.shake = true;
        video.download = true;
        AdServer.slots.put("bd_video", video);
    }

    private String load(int id, String type, String code, String... extra) throws Exception {
        List<String> kv = new ArrayList<>(Arrays.asList("agent", "baidu", "subStyle", "0", "x", "0", "y", "0", "width", "300"));
        kv.addAll(Arrays.asList(extra));
        String item = Ads.item(id, type, type, code, kv.toArray(new String[0]));
        ads.loadAd(item);
        TestSdk.idle(60);
        return item;
    }

    private void open(String item) throws Exception {
        ads.openAdFromJson(Ads.status(item, 3));
        TestSdk.idle(100);
    }

    private static int count(String report) {
        int n = 0;
        for (String r : AdServer.reports) {
            n += r.startsWith(report) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void startInitialisesTheSdkAndTheWeChatAppIdReinitialisesIt() throws Exception {
        assertTrue(ads.findAdapter("BAIDU") instanceof BaiduAdapter);
        assertTrue(AdServer.reports.contains("init b0000001"));
        // All the SDK's permission switches are turned on when it starts.
        assertTrue(MobadsPermissionSettings.readDeviceID && MobadsPermissionSettings.location
                && MobadsPermissionSettings.storage && MobadsPermissionSettings.appList);

        // Writes the SDK store file directly with a channel entry holding wxAppId;
        // forceUpdateMMData makes the core read it again.
        File store = new File(ads.getApplication().getFilesDir(), "mmkv__sdk__sp.xml");
        try (FileOutputStream out = new FileOutputStream(store)) {
            out.write("<map><MMChnl>{\"sl\":\"2\",\"wxAppId\":\"wx42\"}</MMChnl></map>".getBytes(StandardCharsets.UTF_8));
        }
        CoreNative.forceUpdateMMData();
        TestSdk.idle(60);
        // The re-init with the WeChat app id is not immediate; it happens only after 1000 ms of
        // main looper time.
        assertFalse(AdServer.reports.contains("init b0000001 wx42"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(AdServer.reports.contains("init b0000001 wx42"));
    }

    @Test
    public void expressMsgIsRenderedShownClickedAndDislikedAway() throws Exception {
        String item = load(101, "msg", "bd_express");
        assertEquals(AdParam.STATUS_LOADED, (int) ADNative.statuses.get(101));
        NativeData data = NativeAdCache.getInstance().getCachedData(101);
        ViewGroup card = (ViewGroup) data.getMediaView();
        assertEquals("express bd_express", card.getContentDescription());
        // The width passed as "300" is stored as "300.0" after the load.
        assertEquals("300.0", ads.findAdParamById(101).getParam("width"));
        open(item);
        assertTrue(card.isAttachedToWindow());
        assertTrue(recorder.calls.contains("show:101") && recorder.calls.contains("openSuccess:101"));
        card.getChildAt(0).performClick();
        assertTrue(recorder.calls.contains("click:101"));
        card.findViewWithTag("close").performClick();
        assertEquals(AdParam.STATUS_CLOSED, (int) ADNative.statuses.get(101));
        // The close on the card removes the msg view and reports remove:msg.
        assertTrue(recorder.calls.contains("remove:msg"));
        assertFalse(card.isAttachedToWindow());

        load(102, "msg", "no_such_slot");
        assertEquals(AdParam.STATUS_FAILED, (int) ADNative.statuses.get(102));
        assertTrue(recorder.calls.toString().contains("no ad for slot no_such_slot"));
    }

    @Test
    public void aWonExpressBidIsNotReportedLostOnCloseAndALostBidOnce() throws Exception {
        String won = load(103, "msg", "bd_express", "bidding", "1");
        assertEquals(150, (int) ADNative.ecpms.get(103));
        // A bidding item is not LOADED until it is told it won.
        assertNotEquals(AdParam.STATUS_LOADED, (int) ADNative.statuses.getOrDefault(103, 0));
        ads.updateAdState(won, true, 0);
        assertEquals(AdParam.STATUS_LOADED, (int) ADNative.statuses.get(103));
        // The win notice gives the price as a double (150.0); the feed check below uses the int
        // form.
        assertTrue(AdServer.reports.contains("win bd_express " + (double) PriceUtils.convertEcpm(150)));
        open(won);
        ads.closeAD(Ads.status(won, 6));
        TestSdk.idle(60);
        assertEquals(AdParam.STATUS_CLOSED, (int) ADNative.statuses.get(103));
        assertEquals(0, count("loss bd_express"));

        String lost = load(104, "msg", "bd_express", "bidding", "1");
        ads.updateAdState(lost, false, 200);
        ads.discardAd(lost);
        TestSdk.idle(60);
        // The item loses to 200 and the notice is sent once, with 203. Discarding it also drops
        // its cached native data.
        assertEquals(1, count("loss bd_express 203"));
        assertNull(NativeAdCache.getInstance().getCachedData(104));
    }

    @Test
    public void feedDataIsShownInTheBannerAndRegistersItsViews() throws Exception {
        // The banner is shown first, so the feed item has a banner layer to appear in.
        ads.showBanner();
        String item = load(105, "natBanner", "bd_feed", "bidding", "1");
        ads.updateAdState(item, true, 0);
        NativeData data = NativeAdCache.getInstance().getCachedData(105);
        assertEquals("Feed", data.getTitle());
        assertEquals("a feed ad", data.getDesc());
        // The button text of a feed without download; the download slot gets a different text
        // below.
        assertEquals("点击查看", data.getButtonText());
        assertEquals(30, data.getLogo().getWidth());
        assertEquals(1, data.getImageList().size());
        assertEquals(AdParam.STATUS_LOADED, (int) ADNative.statuses.get(105));
        open(item);
        // The show is reported asynchronously, so the test polls for up to 2000 ms.
        assertTrue(TestSdk.await(() -> recorder.calls.contains("show:105"), 2000));
        View view = ads.getAdLayout("banner").getChildAt(0);
        assertTrue(AdServer.reports.contains("win bd_feed " + PriceUtils.convertEcpm(150)));
        view.findViewById(R.id.fl_mediaViewContainer).performClick();
        TestSdk.idle(60);
        assertTrue(recorder.calls.contains("click:105"));
        ads.closeAD(Ads.status(item, 6));
        TestSdk.idle(60);
        assertNull(view.getParent());
        assertEquals(AdParam.STATUS_CLOSED, (int) ADNative.statuses.get(105));
        assertEquals(0, count("loss bd_feed"));

        load(106, "natBanner", "bd_video");
        data = NativeAdCache.getInstance().getCachedData(106);
        assertEquals("点击下载", data.getButtonText());
        assertEquals(2, data.getImageList().size());
        ViewGroup media = (ViewGroup) data.getMediaView();
        ViewGroup container = media.findViewById(R.id.fl_mediaViewContainer);
        // The video slot's media container holds the SDK's XNativeView, and its shake view is
        // placed in its own container.
        assertTrue(container.getChildAt(0) instanceof XNativeView);
        assertNotNull(((ViewGroup) media.findViewById(R.id.shake_view_container)).findViewWithTag("shake"));
    }

    @Test
    public void interstitialShowsQueuesTheNextLoadAndClosesIt() throws Exception {
        String first = load(110, "plaque", "bd_plaque");
        assertEquals(AdParam.STATUS_LOADED, (int) ADNative.statuses.get(110));
        open(first);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(recorder.calls.contains("show:110"));
        load(111, "plaque", "bd_plaque");
        // A second interstitial loaded while the first is showing is not LOADED until the first
        // closes.
        assertNotEquals(AdParam.STATUS_LOADED, (int) ADNative.statuses.getOrDefault(111, 0));
        View close = dialog.getWindow().getDecorView().findViewWithTag("close");
        ((ViewGroup) close.getParent()).getChildAt(0).performClick();
        close.performClick();
        TestSdk.idle(60);
        assertTrue(recorder.calls.contains("click:110") && recorder.calls.contains("openSuccess:110"));
        assertEquals(AdParam.STATUS_CLOSED, (int) ADNative.statuses.get(110));
        assertEquals(AdParam.STATUS_LOADED, (int) ADNative.statuses.get(111));

        String lost = load(112, "plaque", "bd_plaque", "bidding", "1");
        assertEquals(120, (int) ADNative.ecpms.get(112));
        ads.updateAdState(lost, false, 300);
        ads.discardAd(lost);
        TestSdk.idle(60);
        // A loss to 300 also reports 203, the same as the loss to 200 above.
        assertEquals(1, count("loss bd_plaque 203"));

        load(113, "plaque", "no_such_slot");
        assertEquals(AdParam.STATUS_FAILED, (int) ADNative.statuses.get(113));
    }

    @Test
    public void coldStartSplashShowsInTheSplashLayerIsTrackedAndGoes() throws Exception {
        ads.loadAdSource(new AdSourceRequest("baidu"));
        TestSdk.idle(60);
        FrameLayout layer = ads.getAdLayout("splash");
        View skip = layer.findViewWithTag("skip");
        assertNotNull(skip);
        ((ViewGroup) skip.getParent()).getChildAt(0).performClick();
        skip.performClick();
        TestSdk.idle(60);
        assertNull(layer.findViewWithTag("skip"));
        assertTrue(Ads.tracked("s_bd_splash").containsAll(Arrays.asList("ad_splash_default_loaded", "ad_splash_splash_show",
                "ad_splash_splash_showed", "ad_splash_splash_click")));

        // A splash that fails goes too, and the next one shows again.
        AdServer.Slot slot = AdServer.slots.remove("8000001");
        // With the slot removed, this cold-start splash fails. Putting the slot back lets the next
        // one show, so a failure does not block later splashes.
        ads.loadAdSource(new AdSourceRequest("baidu"));
        TestSdk.idle(60);
        assertTrue(Ads.tracked("s_bd_splash").contains("ad_splash_default_loadfail"));
        AdServer.slots.put("8000001", slot);
        ads.loadAdSource(new AdSourceRequest("baidu"));
        TestSdk.idle(60);
        assertNotNull(layer.findViewWithTag("skip"));
    }
}
