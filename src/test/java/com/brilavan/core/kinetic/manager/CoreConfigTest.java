package com.brilavan.core.kinetic.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brilavan.core.common.utils.PrefsManager;
import com.brilavan.core.kinetic.adconfig.VigameConfig;
import com.brilavan.core.kinetic.jni.MmChnlManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import sdk.TestSdk;

/**
 * Configs loaded at the start and refreshed by the native core's callbacks, the result callbacks
 * with their timeout, and the buy channel.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreConfigTest {

    @Test
    public void configsLoadFromAssetsAndStoredCopyWinsOnRefresh() throws Exception {
        TestSdk.start();
        CoreManager core = CoreManager.instance();
        VigameConfig vigame = VigameConfig.getInstance();
        // These values come from the configs in assets.
        assertEquals(1, vigame.getOrientation());
        assertEquals("2000", vigame.getConfigValue("replenishmentDelay"));
        assertEquals("s_hl_splash", core.getAdConfig().getPlacement("HEADLINE", "887000001").getSid());
        // The MM config loads asynchronously, so wait for it.
        assertTrue(TestSdk.await(() -> core.getMmConfig() != null, 2000));
        assertEquals("2", core.getMmConfig().getValue("sl", ""));
        assertEquals("2", MmChnlManager.getValueForKey("sl"));

        List<String> calls = new CopyOnWriteArrayList<>();
        core.addCallBackListener((type, result) -> calls.add(type + ":" + result));
        // A late listener is told at once about the configs already loaded.
        assertTrue(calls.contains("CTYPE_AD:SUCCESS") && calls.contains("CTYPE_MM:SUCCESS"));
        // A stored copy under the ConfigAD2 key, in the XML map form of the prefs file.
        String stored = "<map><ConfigAD2>" + "{\"adSources\":[{\"name\":\"kuaishou\",\"placements\":[{\"code\":\"k1\",\"sid\":\"s_new\"}]}],"
                + "\"adPositions\":[{\"name\":\"splash\"}],\"strategys\":[{\"name\":\"st\",\"sids\":[\"s_new\"],\"rates\":[100]}]}" + "</ConfigAD2></map>";
        File file = new File(core.getApplication().getFilesDir(), "mmkv__sdk__sp.xml");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(stored.getBytes(StandardCharsets.UTF_8));
        }
        calls.clear();
        core.updateAdConfig();
        assertTrue(TestSdk.await(() -> calls.contains("CTYPE_AD:SUCCESS"), 2000));
        // Looked up as K1 but stored as k1, so the code match ignores case.
        assertEquals("s_new", core.getAdConfig().getPlacement("kuaishou", "K1").getSid());
    }

    @Test
    public void resultCallbacksGetFailureSuccessAndTimeout() throws Exception {
        TestSdk.start();
        CoreManager core = CoreManager.instance();
        List<Integer> results = new CopyOnWriteArrayList<>();
        core.addResultCallback(results::add);
        core.onCallBackResult(ConfigType.CTYPE_MM.ordinal(), ResultCode.FAIL_NET.ordinal());
        core.onCallBackResult(ConfigType.CTYPE_AD.ordinal(), ResultCode.FAIL_NET.ordinal());
        core.onCallBackResult(ConfigType.CTYPE_MM.ordinal(), ResultCode.SUCCESS.ordinal());
        core.onCallBackResult(ConfigType.CTYPE_MM.ordinal(), ResultCode.SUCCESS.ordinal());
        // Only MM results reach them, and a success clears the list.
        assertEquals("[0, 1]", results.toString());

        results.clear();
        // The success above also cleared this callback, so it is added again.
        core.addResultCallback(results::add);
        // The first stored buy channel starts the 4 s MMC timeout; "notMatch" forces no refresh.
        PrefsManager.putString("buy_channel_key", "");
        core.fallbackBuyChannel(1);
        assertEquals("notMatch", PrefsManager.getString("buy_channel_key", ""));
        // 3.9 s then 0.2 s straddle the 4 s timeout, which reports -1.
        ShadowLooper.idleMainLooper(3900, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(results.isEmpty());
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals("[-1]", results.toString());
    }

    @Test
    public void buyChannelIsStoredHandedOnAndForcesARefresh() throws Exception {
        TestSdk.start();
        CoreManager core = CoreManager.instance();
        List<String> channels = new CopyOnWriteArrayList<>();
        List<String> calls = new CopyOnWriteArrayList<>();
        core.addBuyChannelListener((act, buy) -> channels.add(act + "/" + buy));
        // Listeners hear a set channel at once.
        core.setBuyChannel("act7", "buy7", 0);
        assertEquals("[act7/buy7]", channels.toString());
        core.addCallBackListener((type, result) -> calls.add(type + ":" + result));
        // Drops what the new listener was told at once, so the wait needs results from the refresh
        // the channel forced.
        calls.clear();
        assertTrue(TestSdk.await(() -> calls.contains("CTYPE_MM:SUCCESS") && calls.contains("CTYPE_AD:SUCCESS"), 2000));
        // A real channel is never overwritten by the fallback.
        core.fallbackBuyChannel(1);
        assertEquals("act7", PrefsManager.getString("buy_channel_key", ""));
        // A late listener gets the stored channel at once.
        core.addBuyChannelListener((act, buy) -> channels.add("late " + act + "/" + buy));
        assertEquals("late act7/buy7", channels.get(channels.size() - 1));
    }
}
