package com.ad.headline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.brilavan.ad.Ads;
import com.brilavan.ad.common.AdCoordinator;
import com.brilavan.ad.common.AdParam;
import com.brilavan.core.kinetic.jni.ADNative;
import com.bytedance.sdk.openadsdk.AdServer;
import com.bytedance.sdk.openadsdk.TTAdSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sdk.TestSdk;

/**
 * The Headline SDK started for an app the ad service does not know: the start fails once, loads
 * fail, and a cold-start splash goes at once.
 */
@RunWith(RobolectricTestRunner.class)
public class HeadlineSdkFailTest {

    @Test
    public void anUnknownAppFailsTheStart_loadsFailAndTheColdSplashGoes() throws Exception {
        // APP is not added to AdServer.apps, so this start fails.
        TestSdk.start();
        Ads.Recorder recorder = new Ads.Recorder();
        AdServer.slots.put("hl_native", new AdServer.Slot("Native", Ads.picture(), null));
        AdCoordinator.getAdManager().loadAd(HeadlineNativeTest.item(41, "natSplash", "natSplash", "hl_native"));
        TestSdk.idle(60);
        assertNull(TTAdSdk.getStartedConfig());
        assertEquals(AdParam.STATUS_FAILED, (int) ADNative.statuses.get(41));
        assertTrue(recorder.calls.toString().contains("sdk not started"));

        // Adding the app afterwards does not restart the SDK: the config stays null and the splash
        // is taken down.
        AdServer.apps.add(HeadlineNativeTest.APP);
        HeadlineNativeSplash.getInstance().loadSplash("hl_native", HeadlineNativeTest.APP, "");
        ViewGroup layer = AdCoordinator.getAdManager().getAdLayout("splash");
        // Taken as the last child before idling, while the splash is still attached.
        View splash = layer.getChildAt(layer.getChildCount() - 1);
        TestSdk.idle(60);
        assertNull(TTAdSdk.getStartedConfig());
        assertNull(splash.getParent());
    }
}
