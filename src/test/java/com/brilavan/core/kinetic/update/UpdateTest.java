package com.brilavan.core.kinetic.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.brilavan.core.common.utils.SpUtils;
import com.brilavan.core.kinetic.R;
import com.brilavan.core.kinetic.common.param.Utils;
import com.brilavan.core.kinetic.jni.UmengNative;
import com.brilavan.core.kinetic.manager.CoreManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import sdk.TestSdk;

/**
 * The update prompt: UpdateDialog.checkUpdate (forced and optional), its download from the update
 * server stand-in, and the install of the downloaded APK.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /**
     * Serves 200,000 bytes under the name on the test server and returns them for a byte-for-byte
     * comparison. The bytes are a pattern rather than all zeros, so a copy with misplaced content
     * does not compare equal.
     */
    private static byte[] apk(String name) throws Exception {
        byte[] apk = new byte[200_000];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) (i * 31);
        }
        TestSdk.server().serve(name, apk);
        return apk;
    }

    /**
     * The update fields in the shape checkUpdate takes. These tests use flag "1" for the forced
     * prompt and "2" for the optional one. Flag "0", an empty flag or an empty downurl shows
     * nothing.
     */
    private static HashMap<String, String> update(String flag, String url) {
        HashMap<String, String> map = new HashMap<>();
        map.put("version", "1.0.1");
        map.put("downurl", url);
        map.put("tips", "修复问题;优化体验");
        map.put("flag", flag);
        map.put("title", "新版本");
        return map;
    }

    /**
     * Runs main-looper tasks due within ms of fake time. Prompts are posted with a delay, so
     * nothing shows until this runs.
     */
    private static void advance(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** The flag of the last event with the id, or null. */
    private static Object flag(String id) {
        Object flag = null;
        for (UmengNative.Event event : UmengNative.events) {
            if (event.id.equals(id)) {
                // The raw param object is returned and compared with Integer 1 or 2, so the event
                // stores the flag as a number, not the map's string.
                flag = event.params.get("flag");
            }
        }
        return flag;
    }

    /** Started through the instrumentation of the first test's start, which every test shares. */
    private static void assertInstalls(Activity activity, File apk) {
        // Read by reflection because the field is not public. getNextStartedActivity removes the
        // intent it returns, so each started activity can be checked only once.
        Instrumentation instrumentation = ReflectionHelpers.getField(activity, "mInstrumentation");
        Intent intent = ReflectionHelpers.callInstanceMethod(shadowOf(instrumentation), "getNextStartedActivity");
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // The APK is handed to the installer through a content URI, not a file path.
        assertEquals("content", intent.getData().getScheme());
        assertTrue(intent.getData().getPath().endsWith(apk.getName()));
    }

    @Test
    public void forcedUpdateFromPendingUpdateDownloadsWithProgressAndInstalls() throws Exception {
        Activity activity = TestSdk.start();
        byte[] apk = apk("forced.apk");
        String url = Utils.getHostUrl("u", "forced.apk");
        CoreManager.instance().setPendingUpdate(update("1", url));
        // the next resume of an IBase activity hands the pending update to the native core
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        // With a pending update the prompt is due within one second of the resume.
        advance(1000);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView left = dialog.findViewById(R.id.tv_left_btn);
        ProgressBar bar = dialog.findViewById(R.id.tv_bar);
        assertEquals("更新", left.getText().toString());
        assertEquals("退出", ((TextView) dialog.findViewById(R.id.tv_right_btn)).getText().toString());
        // The event flag equals the update's flag, here 1 for forced.
        assertEquals(1, flag("sdk_update_dialog_pop"));

        left.performClick();
        assertEquals("下载中...", left.getText().toString());
        // The download finishes off the main thread, so the label is polled for up to 10 s instead
        // of advancing the looper.
        assertTrue(TestSdk.await(() -> "下载完成".contentEquals(left.getText()), 10000));
        assertEquals(100, bar.getProgress());
        assertEquals(1, flag("sdk_update_process_end"));
        // The downloaded path is stored in the "apk" prefs under the download URL.
        File file = new File(SpUtils.getString("apk", url, ""));
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));

        // The same button now installs instead of downloading again.
        left.performClick();
        assertEquals("安装", left.getText().toString());
        assertEquals(1, flag("sdk_update_dialog_click_install"));
        assertInstalls(activity, file);
    }

    @Test
    public void optionalUpdateNotShownAtOnceOffersLaterAndDownloadsInBackground() throws Exception {
        Activity activity = TestSdk.start();
        byte[] apk = apk("optional.apk");
        String url = Utils.getHostUrl("u", "optional.apk");
        // With the last argument false the prompt waits: nothing at 1 s, shown by 4 s of fake
        // time.
        UpdateDialog.sharedInstance().checkUpdate(update("2", url), activity, false);
        advance(1000);
        assertNull(ShadowDialog.getLatestDialog());
        advance(3000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("以后再说", ((TextView) dialog.findViewById(R.id.tv_right_btn)).getText().toString());

        // "update" closes the dialog and downloads in the background
        dialog.findViewById(R.id.tv_left_btn).performClick();
        assertFalse(dialog.isShowing());
        // The dialog is gone, so the end event is the only sign the background download finished.
        assertTrue(TestSdk.await(() -> flag("sdk_update_process_end") != null, 10000));
        assertEquals(2, flag("sdk_update_process_end"));
        assertArrayEquals(apk, Files.readAllBytes(new File(SpUtils.getString("apk", url, "")).toPath()));

        // the next prompt offers the downloaded APK; "later" closes it
        UpdateDialog.sharedInstance().checkUpdate(update("2", url), activity, true);
        advance(1000);
        Dialog again = ShadowDialog.getLatestDialog();
        assertEquals("安装", ((TextView) again.findViewById(R.id.tv_left_btn)).getText().toString());
        again.findViewById(R.id.tv_right_btn).performClick();
        assertFalse(again.isShowing());
        assertEquals(2, flag("sdk_update_dialog_click_cancle"));
    }

    @Test
    public void downloadApkInstallsWhenDone() throws Exception {
        Activity activity = TestSdk.start();
        apk("direct.apk");
        String url = Utils.getHostUrl("u", "direct.apk");
        CoreManager.instance().downloadApk(url);
        Instrumentation instrumentation = ReflectionHelpers.getField(activity, "mInstrumentation");
        // Peek leaves the intent queued, so assertInstalls can still take it.
        assertTrue(TestSdk.await(() -> ReflectionHelpers.callInstanceMethod(shadowOf(instrumentation), "peekNextStartedActivity") != null, 10000));
        assertInstalls(activity, new File(SpUtils.getString("apk", url, "")));
    }

    @Test
    public void failedDownloadOffersRetryAndNoFlagOrUrlShowsNothing() throws Exception {
        Activity activity = TestSdk.start();
        String url = Utils.getHostUrl("u", "missing.apk");
        UpdateDialog.sharedInstance().checkUpdate(update("1", url), activity, true);
        advance(1000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView left = dialog.findViewById(R.id.tv_left_btn);
        left.performClick();
        assertTrue(TestSdk.await(() -> "下载失败".contentEquals(left.getText()), 10000));
        // The button stays clickable after a failure so the download can be retried.
        assertTrue(left.isClickable());
        // A failed download stores no path for the URL.
        assertEquals("", SpUtils.getString("apk", url, ""));
        dialog.dismiss();

        // Cleared so the earlier dialog cannot answer the null check below.
        ShadowDialog.reset();
        UpdateDialog.sharedInstance().checkUpdate(update("0", url), activity, true);
        UpdateDialog.sharedInstance().checkUpdate(update("", url), activity, true);
        UpdateDialog.sharedInstance().checkUpdate(update("1", ""), activity, true);
        // Five seconds exceeds the four-second optional delay above, so any prompt, delayed or
        // not, would have appeared.
        advance(5000);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
