package com.brilavan.core.kinetic.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilavan.core.common.picture.BitmapLoader;
import com.brilavan.core.common.picture.PictureLoaderFacade;
import com.brilavan.core.common.utils.PrefsManager;
import com.brilavan.core.common.utils.UrlHasher;
import com.brilavan.core.kinetic.R;
import com.brilavan.core.kinetic.adconfig.VigameConfig;
import com.brilavan.core.kinetic.common.param.Utils;
import com.brilavan.core.kinetic.config.StrategyLogWriter;
import com.brilavan.core.kinetic.jni.CoreNative;
import com.brilavan.core.kinetic.jni.MmChnlManager;
import com.brilavan.core.kinetic.oaid.MdidManager;
import com.brilavan.core.kinetic.privacy.DataReporter;
import com.brilavan.core.kinetic.web.WebDialog;
import com.brilavan.game.yxhelper.YXHelper;
import com.libLocalScreen.LocalScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import sdk.TestSdk;

/**
 * Core screens and services a game calls after the start: web pages, the splash and age views,
 * OAID, images, the data upload, the strategy show log and the debug screen hook. Images are
 * decoded for real (native graphics).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoreJobsTest {

    /** Starts the SDK with the client config turning automated testing on (read once at init). */
    private static Activity start() throws Exception {
        // The config file has to exist before TestSdk.start(), because it is read once at init.
        // Writing it after the start would leave automated testing off for the whole run.
        File cfg = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "clientupdate_server.cfg");
        Files.write(cfg.toPath(), "isAutomatedTest=true\n".getBytes(StandardCharsets.UTF_8));
        return TestSdk.start();
    }

    /** Started through the instrumentation of the first test's start, which every test shares. */
    private static Intent nextStarted(Activity activity) {
        // mInstrumentation is private in Activity, so it is read by reflection. The shadow of that
        // instrumentation records every activity started through it.
        Instrumentation instrumentation = ReflectionHelpers.getField(activity, "mInstrumentation");
        // getNextStartedActivity removes the intent it returns. Each call therefore sees only the
        // next start, and two jumps need two calls.
        return ReflectionHelpers.callInstanceMethod(shadowOf(instrumentation), "getNextStartedActivity");
    }

    /**
     * Depth-first walk that adds a view before its children, so found keeps matches in layout
     * order. The same list is returned so calls can be chained.
     */
    private static <T extends View> List<T> find(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
        return found;
    }

    /**
     * Each text gets a trailing '|', so callers can test a whole text with contains(title + "|")
     * instead of matching the start of a longer text.
     */
    private static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        for (TextView text : find(view, TextView.class, new ArrayList<>())) {
            sb.append(text.getText()).append('|');
        }
        return sb.toString();
    }

    /**
     * Fails unless the latest dialog is a showing WebDialog carrying the given title. Returns the
     * first WebView found in it.
     */
    private static WebView shownPage(String title) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof WebDialog && dialog.isShowing());
        View root = dialog.getWindow().getDecorView();
        assertTrue(texts(root).contains(title + "|"));
        return find(root, WebView.class, new ArrayList<>()).get(0);
    }

    /**
     * Copies until a read returns 0 or less. The stream is not closed here.
     */
    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    @Test
    public void webPagesOpenFromChannelUrlsAndTheJsBridgeReachesTheNativeCore() throws Exception {
        start();
        CoreManager core = CoreManager.instance();
        // Openers, keys and titles are matched by index. Each page must load the channel url for
        // its key and show its title.
        Runnable[] opens = {core::openLatestActivity, core::openLatestNotice, core::openRankings};
        String[] keys = {"activity", "headline", "bonus"};
        String[] titles = {"最新活动", "最新公告", "【最新排名】"};
        for (int i = 0; i < opens.length; i++) {
            opens[i].run();
            String url = MmChnlManager.getValueForKey(keys[i]);
            assertEquals(url, shadowOf(shownPage(titles[i])).getLastLoadedUrl());
            // The dialog is taken before closeWebPage, so the next check tests that same dialog
            // once it is gone.
            Dialog page = ShadowDialog.getLatestDialog();
            // Pages are closed by url, so this must be the url the page loaded.
            core.closeWebPage(url);
            assertFalse(page.isShowing());
        }

        core.openUserFeedback("tok1");
        // The login id and JSON parameters arrive url-encoded, so the url is decoded before
        // matching.
        String feedback = URLDecoder.decode(shadowOf(shownPage("【用户反馈】")).getLastLoadedUrl(), "UTF-8");
        assertTrue(feedback, feedback.contains("loginid=tok1&androidid="));
        core.openFeedback("反馈", "tok2", true);
        feedback = URLDecoder.decode(shadowOf(shownPage("反馈")).getLastLoadedUrl(), "UTF-8");
        assertTrue(feedback, feedback.contains("\"loginid\":\"tok2\"") && feedback.contains("\"isshowQA\":\"1\""));

        core.openWebDialog("活动", Utils.getHostUrl("h", "game.html"));
        Object bridge = shadowOf(shownPage("活动")).getJavascriptInterface("jsBridge");
        // setAccessible lets the call go through even when the bridge class is not public.
        Method call = bridge.getClass().getMethod("call", String.class, String.class);
        call.setAccessible(true);
        call.invoke(bridge, "giveReward", "{\"coin\":5}");
        call.invoke(bridge, "jumpTo", "shop");
        // An unknown action must not throw. Only the two known actions are checked against the
        // native calls.
        call.invoke(bridge, "other", "x");
        assertTrue(CoreNative.calls.contains("nativeRewardFunc:{\"coin\":5}"));
        assertTrue(CoreNative.calls.contains("nativeJumpFunc:shop"));
    }

    @Test
    public void storeJumpNeedsAnInstalledStoreElseTheBrowserOpens() throws Exception {
        Activity activity = start();
        CoreManager core = CoreManager.instance();
        // No app resolves market intents yet, so even with a package given the jump falls back to
        // the url.
        String url = "https://example.com/game";
        core.jumpToStoreOrUrl(url, "{'pkg':'com.example.game'}");
        assertEquals(Uri.parse(url), nextStarted(activity).getData());
        // Text that is not JSON leads to the same fallback.
        core.jumpToStoreOrUrl(url, "not json");
        assertEquals(Uri.parse(url), nextStarted(activity).getData());

        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.game"));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new android.content.pm.ActivityInfo();
        store.activityInfo.packageName = "com.example.store";
        store.activityInfo.name = "Store";
        // Once an app resolves the market intent for the package, the jump opens that store page
        // instead of the url.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(market, store);
        core.jumpToStoreOrUrl(url, "{\"pkg\":\"com.example.game\"}");
        assertEquals(market.getData(), nextStarted(activity).getData());
    }

    @Test
    public void splashViewShowsHealthNoticeCopyrightAndAgeBadgeThatOpensTheAgeDialog() throws Exception {
        Activity activity = start();
        // false keeps the tip row. true gives the plain image checked further down.
        View splash = VigameConfig.getInstance().createSplashView(activity, false);
        LinearLayout tip = splash.findViewById(R.id.vigame_splash_tip);
        String text = texts(tip);
        assertTrue(text, text.contains(activity.getString(R.string.vigame_health_title) + "|")
                && text.contains(activity.getString(R.string.vigame_health_msg2) + "|")
                && text.contains("示例游戏公司\u30002024SR0000000") && text.contains("ISBN 978-0-000-00000-0"));
        // Child 0 of the tip row is the age badge. Children 1 to 3 are the texts the next test
        // expects to be hidden.
        ImageView badge = (ImageView) tip.getChildAt(0);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals(R.drawable.limit_twelve, shadowOf(badge.getDrawable()).getCreatedFromResId());

        // The badge click shows the age dialog with the channel's slMsg value. Confirm dismisses
        // it.
        badge.performClick();
        Dialog age = ShadowDialog.getLatestDialog();
        assertTrue(age.isShowing());
        assertEquals(MmChnlManager.getValueForKey("slMsg"), ((TextView) age.findViewById(R.id.dialog_age_content)).getText().toString());
        age.findViewById(R.id.dialog_age_confirm).performClick();
        assertFalse(age.isShowing());

        // without tips the splash is a plain black image
        assertTrue(VigameConfig.getInstance().createSplashView(activity, true) instanceof ImageView);

        // Full screen is checked three ways below: the fullscreen flag, drawing into the
        // short-edge cutout, and a hidden navigation bar.
        VigameConfig.getInstance().applyFullScreen(activity);
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        assertTrue((attributes.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, attributes.layoutInDisplayCutoutMode);
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
    }

    @Test
    public void healthMessagesTurnedOffStayHiddenAfterTheSplashShows() throws Exception {
        Activity activity = start();
        // The flag is taken when the view is created. Turning it back on afterwards must not bring
        // the texts back.
        VigameConfig.getInstance().setHealthMsgEnable(false);
        View splash = VigameConfig.getInstance().createSplashView(activity, false);
        VigameConfig.getInstance().setHealthMsgEnable(true);
        // Attaching the view to a running activity and idling 200 ms lets any delayed visibility
        // change run before the check.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(splash);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        LinearLayout tip = splash.findViewById(R.id.vigame_splash_tip);
        for (int i = 1; i <= 3; i++) {
            assertEquals(View.GONE, tip.getChildAt(i).getVisibility());
        }
    }

    @Test
    public void withoutTheMsaSdkTheDeviceIdComesFromMdidManagerAndStaysPut() throws Exception {
        start();
        // The id is filled in off the test thread, so the test waits up to 5 s.
        assertTrue(TestSdk.await(() -> !Utils.get_oaid().isEmpty(), 5000));
        String id = Utils.get_oaid();
        // UUID.toString gives lowercase canonical form, so equality after the round trip proves
        // the id already has that form.
        assertEquals(id, UUID.fromString(id).toString());
        assertEquals(id, MdidManager.getInstance().getOaid());
        // The kept record is text, a comma, then one digit from 1 to 6.
        assertTrue(PrefsManager.getString("dn_other", "").matches(".+,[1-6]"));
        // an answer arriving later does not replace the kept id
        MdidManager.getInstance().onOaidResult("A1B2C3D4-0000-1111-2222-333344445555");
        assertEquals(id, Utils.get_oaid());
    }

    @Test
    public void imagesDownloadOnceAreCachedAndAnswerOnTheMainThread() throws Exception {
        Activity activity = start();
        // The badge drawable's raw bytes are a real PNG, so the decoded size can be compared with
        // ImageIO's reading of the same bytes.
        byte[] png = read(activity.getResources().openRawResource(R.drawable.limit_twelve));
        TestSdk.server().serve("img/badge.png", png);
        String url = Utils.getHostUrl("i", "img/badge.png");
        List<Object> got = new ArrayList<>();
        BitmapLoader.LoadCallback callback = new BitmapLoader.LoadCallback() {
            @Override
            public void onSuccess(String name, Bitmap bitmap) {
                // If the callback runs off the main thread, "off main" is added instead, and the
                // Bitmap cast below fails.
                got.add(Looper.myLooper() == Looper.getMainLooper() ? bitmap : "off main");
            }

            @Override
            public void onFailure(String name, String message) {
                got.add(message);
            }
        };
        BitmapLoader.getSharedInstance().loadBitmap(activity, url, callback);
        assertTrue(TestSdk.await(() -> got.size() == 1, 5000));
        Bitmap bitmap = (Bitmap) got.get(0);
        javax.imageio.stream.ImageInputStream in = ImageIO.createImageInputStream(new java.io.ByteArrayInputStream(png));
        java.awt.image.BufferedImage source = ImageIO.read(in);
        assertEquals(source.getWidth() + "x" + source.getHeight(), bitmap.getWidth() + "x" + bitmap.getHeight());
        // The disk copy is stored in the VigameBitmaps app dir under the name UrlHasher.hash(url).
        assertTrue(new File(activity.getDir("VigameBitmaps", 0), UrlHasher.hash(url)).exists());

        // the second load is read from the disk cache, through the facade
        int requests = TestSdk.server().receivedAt("img/badge.png").size();
        List<Bitmap> again = new ArrayList<>();
        PictureLoaderFacade.getShared().loadDefault(activity, url, new PictureLoaderFacade.LoadListener() {
            @Override
            public void onSuccess(String name, Bitmap b) {
                again.add(b);
            }

            @Override
            public void onFailure(String name, String message) {
            }
        });
        assertTrue(TestSdk.await(() -> again.size() == 1, 5000));
        assertEquals(requests, TestSdk.server().receivedAt("img/badge.png").size());
    }

    @Test
    public void largeImagesAreSampledAndMissingOnesFailOnTheMainThread() throws Exception {
        Activity activity = start();
        ByteArrayOutputStream big = new ByteArrayOutputStream();
        // A 1024x1024 PNG. Loaded with the argument 1, it comes back at 512x512, half per side.
        ImageIO.write(new java.awt.image.BufferedImage(1024, 1024, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", big);
        TestSdk.server().serve("img/big.png", big.toByteArray());
        List<Object> got = new ArrayList<>();
        for (String name : new String[]{"img/big.png", "img/missing.png"}) {
            PictureLoaderFacade.getShared().loadBitmap(activity, Utils.getHostUrl("i", name), 1, new PictureLoaderFacade.LoadListener() {
                @Override
                public void onSuccess(String n, Bitmap b) {
                    got.add(b);
                }

                @Override
                public void onFailure(String n, String message) {
                    got.add(Looper.myLooper() == Looper.getMainLooper() ? message : "off main");
                }
            });
            // Each load is awaited before the next starts, so index 0 holds the big image and
            // index 1 the failure message.
            int count = got.size() + 1;
            assertTrue(TestSdk.await(() -> got.size() == count, 10000));
        }
        Bitmap sampled = (Bitmap) got.get(0);
        assertEquals(512, sampled.getWidth());
        assertEquals(512, sampled.getHeight());
        assertEquals("Bitmap is null", got.get(1));
        // the failed download was tried again through Glide before the failure was reported
        assertEquals(2, TestSdk.server().receivedAt("img/missing.png").size());
    }

    @Test
    public void reportsArePostedToTheReportServerWithAtMostThreeTries() throws Exception {
        start();
        List<String> bodies = new ArrayList<>();
        // A null answer refuses posts whose body starts with "refused". Every other body gets
        // "ok".
        TestSdk.server().handle("v1/postSdkData", request -> {
            bodies.add(request.text());
            return request.text().startsWith("refused") ? null : "ok".getBytes();
        });
        DataReporter.getReporter().addReport("refused");
        DataReporter.getReporter().addReport("{\"event\":\"level_up\"}");
        // Three tries of the refused report plus one post of the other give four bodies.
        assertTrue(TestSdk.await(() -> bodies.size() == 4, 10000));
        // Idling after the count reaches four shows that no fourth try of the refused report turns
        // up later.
        TestSdk.idle(300);
        assertEquals("[refused, refused, refused, {\"event\":\"level_up\"}]", bodies.toString());
        // The report url comes from the channel value bigData, and it must end with the path the
        // server saw.
        assertTrue(MmChnlManager.getValueForKey("bigData").endsWith(TestSdk.server().receivedAt("v1/postSdkData").get(0).path));
    }

    @Test
    public void strategyShowsAreLoggedPerPositionInAutomatedTests() throws Exception {
        start();
        HashMap<String, String> show = new HashMap<>();
        show.put("type", "video");
        show.put("sid", "s_hl_video");
        show.put("code", "887000002");
        show.put("agent", "headline");
        show.put("strategyName", "st_video");
        show.put("positionName", "video_pos");
        StrategyLogWriter.writeLog(show);
        // The log is written to a file named after positionName, under the external path.
        String log = new String(Files.readAllBytes(new File(Utils.get_ext_path(), "video_pos.txt").toPath()), StandardCharsets.UTF_8);
        // Keys are written in this fixed order, with agent under the name plamform. showtime
        // varies, so only the prefix is compared.
        assertTrue(log, log.startsWith("type = video\nsid = s_hl_video\ncode = 887000002\nplamform = headline\nStrategyName = st_video\nshowtime = "));
    }

    @Test
    public void debugDialogOpensTheDebugScreenOverTheGivenActivity() throws Exception {
        Activity activity = start();
        // The debug screen must open over this activity, the one handed to the helper.
        YXHelper.getInstance().setActivity(activity);
        YXHelper.getInstance().showDebugDialog();
        assertSame(activity, LocalScreen.opened);
    }
}
