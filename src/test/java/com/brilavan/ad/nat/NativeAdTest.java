package com.brilavan.ad.nat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brilavan.ad.Ads;
import com.brilavan.ad.common.AdCoordinator;
import com.brilavan.ad.common.AdParam;
import com.brilavan.ad.common.NativeAdCache;
import com.brilavan.ad.nat.base.BaseNativeView;
import com.brilavan.ad.nat.view.BannerAdView;
import com.brilavan.ad.nat.view.IconGifAdView;
import com.brilavan.ad.nat.view.MsgEmbeddedAdView;
import com.brilavan.ad.nat.view.NativeMsgView;
import com.brilavan.ad.nat.view.NativePlaqueView;
import com.brilavan.ad.nat.view.NativeSplashView;
import com.brilavan.ad.nat.view.NativeYuansView;
import com.brilavan.ad.nat.view.NewYearBannerView;
import com.brilavan.ad.nat.view.NewYearPlaqueView;
import com.brilavan.core.kinetic.jni.ADNative;
import com.qapp.appunion.sdk.AdServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sdk.TestSdk;

/**
 * Native items of the union network: data cached by item, the view picked for it, what the view
 * reports, the position API, and the banner and msg overlays around full-screen ads.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeAdTest {
    private AdCoordinator ads;
    private Ads.Recorder recorder;
    private int screenWidth;
    private int screenHeight;

    @Before
    public void start() throws Exception {
        TestSdk.start();
        ads = AdCoordinator.getAdManager();
        recorder = new Ads.Recorder();
        // Screen size in pixels, for the layouts the msg sizing is expected to produce.
        screenWidth = TestSdk.controller.get().getResources().getDisplayMetrics().widthPixels;
        screenHeight = TestSdk.controller.get().getResources().getDisplayMetrics().heightPixels;
        // u_msg has a picture for native views; u_full has none.
        AdServer.slots.put("u_msg", new AdServer.Slot("Msg", "a native ad", Ads.picture(), "SignleImg"));
        AdServer.slots.put("u_full", new AdServer.Slot("Full", "a full screen ad", null, "SignleImg"));
    }

    private String loadNative(int id, String type, String openType, String code, String... extra) throws Exception {
        String item = Ads.item(id, type, openType, code, extra);
        ads.loadAd(item);
        TestSdk.idle(60);
        return item;
    }

    /** Opens a loaded item and returns the native view that shows it, or null. */
    private BaseNativeView open(String item) throws Exception {
        // Native views already on screen, so the ones the open adds can be told apart.
        final List<BaseNativeView> before = shown(TestSdk.controller.get().getWindow().getDecorView(), new ArrayList<>());
        ads.openAdFromJson(Ads.status(item, 3));
        // Views may appear only after the picture loads, so wait, up to 2000, for one more.
        TestSdk.await(() -> shown(TestSdk.controller.get().getWindow().getDecorView(), new ArrayList<>()).size() > before.size(), 2000);
        List<BaseNativeView> after = shown(TestSdk.controller.get().getWindow().getDecorView(), new ArrayList<>());
        after.removeAll(before);
        // Null when nothing new appeared within the wait, otherwise the first new view.
        return after.isEmpty() ? null : after.get(0);
    }

    private static List<BaseNativeView> shown(View view, List<BaseNativeView> found) {
        // A native view is collected without searching inside it, so nested native views are not
        // counted.
        if (view instanceof BaseNativeView) {
            found.add((BaseNativeView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shown(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    @Test
    public void msgDataIsCachedShownClickedAndClosed() throws Exception {
        String item = loadNative(21, "msg", "msg", "u_msg", "subStyle", "0", "x", "20", "y", "40", "width", "300");
        // Loaded native data is cached under the item id until the close.
        NativeData data = NativeAdCache.getInstance().getCachedData(21);
        assertEquals("Msg", data.getTitle());
        assertEquals(AdParam.STATUS_LOADED, (int) ADNative.statuses.get(21));
        BaseNativeView view = open(item);
        assertTrue(view instanceof NativeMsgView);
        assertSame(ads.getAdLayout("msg"), view.getParent());
        assertEquals(AdParam.STATUS_SHOWN, (int) ADNative.statuses.get(21));
        assertTrue(recorder.calls.contains("show:21") && recorder.calls.contains("openSuccess:21"));
        TextView button = view.findViewById(com.appcleaner.applock.msg_style.R.id.dialog_btn);
        button.performClick();
        assertTrue(recorder.calls.contains("click:21"));
        assertEquals("点击安装", button.getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(com.appcleaner.applock.msg_style.R.id.close_view).getVisibility());
        ads.closeAD(Ads.status(item, 6));
        assertNull(view.getParent());
        assertNull(NativeAdCache.getInstance().getCachedData(21));
        assertEquals(AdParam.STATUS_CLOSED, (int) ADNative.statuses.get(21));
    }

    @Test
    public void theViewFollowsTypeOpenTypeAndSubStyle() throws Exception {
        // Each row holds type, open type, sub style and expected view class; "embedded" is no
        // style: it sends style 0 with a view_json of show and click rects.
        Object[][] cases = {
                {"msg", "msg", "0", NativeMsgView.class}, {"msg", "plaque", "3", NativePlaqueView.class},
                {"msg", "plaque", "16", NewYearPlaqueView.class}, {"msg", "banner", "8", BannerAdView.class},
                {"msg", "banner", "17", NewYearBannerView.class}, {"msg", "icon", "0", IconGifAdView.class},
                {"yuans", "plaque", "0", NativeYuansView.class}, {"natSplash", "natSplash", "0", NativeSplashView.class},
                {"msg", "msg", "embedded", MsgEmbeddedAdView.class}, {"msg", "plaque", "99", NativePlaqueView.class}};
        // Ids run from 31 up, one per case.
        int id = 30;
        for (Object[] c : cases) {
            ads.showBanner();
            String item = loadNative(++id, (String) c[0], (String) c[1], "u_msg", "subStyle", "embedded".equals(c[2]) ? "0" : (String) c[2],
                    "x", "0", "y", "0", "width", "300", "height", "300",
                    "view_json", "embedded".equals(c[2]) ? "{\"showRect\":{\"x\":0,\"y\":0,\"w\":200,\"h\":100},\"clickRect\":[{\"x\":0,\"y\":100,\"w\":200,\"h\":40}]}" : "");
            BaseNativeView view = open(item);
            assertEquals(c[1] + " " + c[2], c[3], view.getClass());
            assertEquals(AdParam.STATUS_SHOWN, (int) ADNative.statuses.get(id));
            // An unknown plaque style is shown as style 3, and the item says so.
            if ("99".equals(c[2])) {
                assertEquals("3", ads.findAdParamById(id).getParam("subStyle"));
            }
            ads.closeAD(Ads.status(item, 6));
            assertNull(view.getParent());
        }
    }

    @Test
    public void anEmbeddedMsgWithAColourThatIsNoColourIsStillShown() throws Exception {
        String item = loadNative(81, "msg", "msg", "u_msg", "subStyle", "0", "x", "0", "y", "0", "width", "300",
                "view_json", "{\"showRect\":{\"x\":0,\"y\":0,\"w\":200,\"h\":100},\"clickRect\":[{\"x\":0,\"y\":100,\"w\":200,\"h\":40,\"color\":\"#zz\"}]}");
        BaseNativeView view = open(item);
        assertTrue(view instanceof MsgEmbeddedAdView);
        assertEquals(AdParam.STATUS_SHOWN, (int) ADNative.statuses.get(81));
        ads.closeAD(Ads.status(item, 6));
    }

    @Test
    public void msgFitsBelowItsYOrFillsTheScreen() throws Exception {
        // Only 100 px remain below y, so width shrinks to 100 and x centres it: a 480 px wide
        // screen would give x 190.
        String low = loadNative(41, "msg", "msg", "u_msg", "subStyle", "0", "x", "0", "y", "" + (screenHeight - 100), "width", "300");
        open(low);
        AdParam param = ads.findAdParamById(41);
        assertEquals("100", param.getParam("width"));
        assertEquals("" + (screenWidth - 100) / 2, param.getParam("x"));
        ads.closeAD(Ads.status(low, 6));

        // Style 1 ignores the given x, y and width and takes the whole screen from 0,0.
        String full = loadNative(42, "msg", "msg", "u_msg", "subStyle", "1", "x", "30", "y", "30", "width", "200");
        open(full);
        param = ads.findAdParamById(42);
        assertEquals(screenWidth + "," + screenHeight + ",0,0",
                param.getParam("width") + "," + param.getParam("height") + "," + param.getParam("x") + "," + param.getParam("y"));
        ads.closeAD(Ads.status(full, 6));
    }

    @Test
    public void aPositionsReadyItemGivesItsDataWhichOpensThroughTheCache() throws Exception {
        String item = loadNative(51, "msg", "msg", "u_msg", "subStyle", "0", "x", "0", "y", "0", "width", "300");
        // No ready item is set for p51 yet, so there is no data.
        assertNull(ads.getNativeDataForPosition("p51"));
        // Ready items are keyed by position name, p51 being item 51's position.
        ADNative.readyItems.put("p51", Ads.status(item, 3));
        NativeData data = ads.getNativeDataForPosition("p51");
        assertSame(NativeAdCache.getInstance().getCachedData(51), data);
        // Opening from data needs no item JSON; null is accepted as the second argument.
        assertTrue(ads.openNativeAd(data, null));
        TestSdk.idle(200);
        assertEquals(AdParam.STATUS_SHOWN, (int) ADNative.statuses.get(51));
        ads.closeAD(Ads.status(item, 6));
    }

    @Test
    public void failedLoadNoDataAndAMissingPictureFailTheItem() throws Exception {
        String noSlot = loadNative(61, "msg", "msg", "no_such_slot");
        assertEquals(AdParam.STATUS_FAILED, (int) ADNative.statuses.get(61));
        assertTrue(recorder.has("loadFail:61 "));
        // Opening a failed item at status 4 reports that no native data exists.
        ads.openAdFromJson(Ads.status(noSlot, 4));
        assertTrue(recorder.calls.toString().contains("native data is null"));

        // Port 1 on the loopback address serves no picture, so the picture load fails.
        AdServer.slots.put("u_broken", new AdServer.Slot("Broken", "", "http://127.0.0.1:1/none.png", "SignleImg"));
        String broken = loadNative(62, "msg", "msg", "u_broken", "x", "0", "y", "0", "width", "300");
        ads.openAdFromJson(Ads.status(broken, 3));
        // The picture fetch is not done when the open returns, so wait for the open fail with code
        // -13.
        assertTrue(TestSdk.await(() -> recorder.has("openFail:62 "), 2000));
        assertTrue(recorder.calls.toString().contains("code=/-13"));
    }

    @Test
    public void bannerAndMsgStepAsideForAFullScreenAdAndComeBack() throws Exception {
        ads.showBanner();
        // Sub style 108 is stored as 8, and the banner layout sits top centre.
        String banner = loadNative(71, "msg", "banner", "u_msg", "subStyle", "108");
        open(banner);
        FrameLayout bannerLayout = ads.getAdLayout("banner");
        FrameLayout msgLayout = ads.getAdLayout("msg");
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) bannerLayout.getLayoutParams()).gravity);
        assertEquals("8", ads.findAdParamById(71).getParam("subStyle"));
        assertTrue(ADNative.isBannerVisible());

        String plaque = Ads.item(72, "plaque", "plaque", "u_full");
        ads.loadAd(plaque);
        TestSdk.idle(60);
        ads.openAdFromJson(Ads.status(plaque, 3));
        TestSdk.idle(60);
        // A full-screen ad hides the banner as GONE and the msg layout as INVISIBLE; closing it
        // brings both back.
        assertEquals(View.GONE, bannerLayout.getVisibility());
        assertEquals(View.INVISIBLE, msgLayout.getVisibility());
        org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag("close").performClick();
        TestSdk.idle(60);
        assertEquals(View.VISIBLE, bannerLayout.getVisibility());
        assertEquals(View.VISIBLE, msgLayout.getVisibility());

        String msg = loadNative(73, "msg", "msg", "u_msg", "subStyle", "0", "x", "0", "y", "0", "width", "300");
        open(msg);
        // A msg opened over the banner hides it too, and its close restores the banner with its
        // view kept.
        assertEquals(View.GONE, bannerLayout.getVisibility());
        ads.closeAD(Ads.status(msg, 6));
        TestSdk.idle(60);
        assertEquals(View.VISIBLE, bannerLayout.getVisibility());
        assertNotNull(bannerLayout.getChildAt(0));
    }
}
