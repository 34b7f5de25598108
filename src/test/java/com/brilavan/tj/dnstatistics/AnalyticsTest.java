package com.brilavan.tj.dnstatistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.brilavan.core.common.module.ServiceRegistry;
import com.brilavan.core.common.utils.PrefsManager;
import com.brilavan.core.kinetic.common.param.Utils;
import com.brilavan.core.kinetic.manager.LauncherActivity;
import com.brilavan.tj.dnstatistics.config.EventTracker;
import com.brilavan.tj.dnstatistics.config.ReportTimer;
import com.brilavan.tj.dnstatistics.config.WhiteListManager;
import com.brilavan.tj.dnstatistics.data.DnDataUtils;
import com.brilavan.track.TrackManager;
import com.brilavan.track.TrackServiceImpl;

import local.server.ReportService;
import sdk.TestSdk;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;

/**
 * Analytics from the start: the module starts it, events are filtered, enriched, stored and
 * uploaded to the report server stand-in (main and backup route), the white-list config sets the
 * rules.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    /**
     * Shared by every test of the class: boot registers it once, so an answer one test changes
     * stays for the next unless that test restores it.
     */
    private static ReportService svc;

    /** Server answers, the id the upload waits for, and what a former run left in the prefs. */
    private static void boot() throws Exception {
        // Runs before the early return, so each test sees "a1b2c3" as the android id even when the
        // server is already registered.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        // The service, its answers and the started SDK stay for the rest of the class.
        if (svc != null) {
            return;
        }
        svc = new ReportService().register(TestSdk.server());
        // Only the first part swaps single quotes for double quotes; the cfg part is already in
        // double quotes. bd_mount 5 bounds the batch size that the last test asserts, and names
        // and countEvents feed the filter and count rules.
        svc.whiteList = "{'white_flag':'0','names':['level_up','marker'],'countEvents':['tap'],'adCountEvents':['ad_tap'],"
                .replace('\'', '"') + "\"cfg\":{\"bd_gap\":1,\"bd_mount\":5,\"bd_enable\":1}}";
        svc.location = "{\"ip\":\"10.1.2.3\",\"location\":{\"city\":\"Hangzhou\"}}";
        // errCode 200 makes the upload count as accepted; channel and campaginId become the buy
        // channels, and groupid and planid reappear as group_id and campaign_id in later bodies.
        svc.upload = "{'errCode':200,'groupid':'g7','planid':'p9','channel':'ch1','campaginId':'cp2'}".replace('\'', '"');
        // Written before TestSdk.start, so it is in place from the first run, as a former run
        // would have left it.
        PrefsManager.putInt("mmkv_bd_gap", 1);
        // Every event must carry the shard from these common parameters.
        PrefsManager.putString("mmkv_common_parameter", "{\"shard\":\"x1\"}");
        TestSdk.start();
    }

    /**
     * Arguments come in key, value pairs; an odd count throws on the last key, and no arguments
     * give an empty map.
     */
    public static HashMap<String, Object> map(String... kv) {
        HashMap<String, Object> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1]);
        }
        return map;
    }

    /** The first body of the list holding an event of that name, or null. */
    public static JSONObject find(List<String> bodies, String name) {
        try {
            for (String body : bodies) {
                JSONObject json = new JSONObject(body);
                if (event(json, name) != null) {
                    return json;
                }
            }
            return null;
        } catch (Exception e) {
            // Wrapped unchecked so find can be called inside the await lambdas.
            throw new RuntimeException(e);
        }
    }

    public static JSONObject event(JSONObject body, String name) {
        // A body without an "events" array leaves this null, and the loop then throws.
        JSONArray events = body.optJSONArray("events");
        for (int i = 0; i < events.length(); i++) {
            if (name.equals(events.optJSONObject(i).optString("event_name"))) {
                return events.optJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject uploaded(String name) throws Exception {
        // The result of await is ignored here; the assertNotNull below reports a timeout with the
        // event name.
        TestSdk.await(() -> find(svc.uploads, name) != null, 10000);
        JSONObject body = find(svc.uploads, name);
        assertNotNull(name + " not uploaded", body);
        return body;
    }

    @Test
    public void startRunsAnalyticsAndKeyBehaviourAsLateModule() throws Exception {
        boot();
        assertTrue(ServiceRegistry.lateModule instanceof TrackServiceImpl);
        // Both the white-list query and the key-behaviour rule query must go out at start.
        assertTrue(TestSdk.await(() -> !svc.whiteListQueries.isEmpty() && !svc.ruleQueries.isEmpty(), 5000));
        JSONObject query = new JSONObject(svc.whiteListQueries.get(0));
        assertEquals("100001", query.getString("appid"));
        assertEquals("official", query.getString("cha_id"));
        assertTrue(TestSdk.await(() -> "Hangzhou".equals(DnDataUtils.getInstance().city), 5000));
    }

    @Test
    public void eventIsEnrichedStoredAndUploadedWithHeaderAndBuyChannel() throws Exception {
        boot();
        // Waits for the location answer so that the city is already in the header of this upload.
        TestSdk.await(() -> "Hangzhou".equals(DnDataUtils.getInstance().city), 5000);
        DNAnalyticsAgent.trackEvents("level_up", map("k", "v"));
        JSONObject body = uploaded("level_up");
        JSONObject event = event(body, "level_up");
        assertEquals("v", event.getString("k"));
        assertEquals("x1", event.getString("shard"));
        assertTrue(event.getInt("_session_id") > 0 && event.getLong("event_time") > 0);
        // These fields are used inside the SDK and must not reach the server.
        assertTrue(!event.has("data_status") && !event.has("elapsed_real_time"));
        assertEquals("100001", body.getString("appid"));
        assertEquals("a1b2c3", body.getString("android_id"));
        assertTrue(body.getString("umid").length() > 0);
        assertEquals("Hangzhou", body.getString("city"));
        // eventsize always counts the events of its own body.
        assertEquals(body.getJSONArray("events").length(), body.getInt("eventsize"));
        // the server's answer: buy channel handed to the core, attribution ids into later headers
        assertTrue(TestSdk.await(() -> "ch1".equals(Utils.getBuyChannel()), 5000));
        assertEquals("cp2", Utils.getBuyChannel2());
        // With white_flag "0", a name missing from the white list still passes. It is tracked
        // after the answer, so its body carries the attribution ids.
        DNAnalyticsAgent.trackEvents("after_buy", null);
        JSONObject after = uploaded("after_buy");
        assertEquals("g7", after.getString("group_id"));
        assertEquals("p9", after.getString("campaign_id"));
    }

    @Test
    public void adEventsAreTrackedUnderAdNames() throws Exception {
        boot();
        HashMap<String, String> params = new HashMap<>();
        params.put("ad_type", "video");
        params.put("ad_pos", "main");
        params.put("gdt_1_duration", "1500");
        // dnwx_ad yields ad_<type>_<pos>_showed and ad_<type>_showed; dnwx_load_fail yields
        // ad_<type>_default_loadfail.
        TrackManager.getInstance().event("dnwx_ad", params);
        TrackManager.getInstance().event("dnwx_load_fail", params);
        // Sent as the string "1500", it arrives as the JSON number 1500.
        assertEquals(1500, event(uploaded("ad_video_main_showed"), "ad_video_main_showed").get("gdt_1_duration"));
        uploaded("ad_video_showed");
        uploaded("ad_video_default_loadfail");
    }

    @Test
    public void gameStatsAndPropertiesReachEventsAndForegroundTime() throws Exception {
        boot();
        EventTracker tracker = EventTracker.getInstance();
        tracker.setCommonProperties(map("shard", "x1", "server", "s1"));
        tracker.setUserTag("{\"vip\":\"3\"}");
        tracker.setLoginId("u42");
        // Status 2 becomes game_status of um_plus_game_level, and level "7" becomes level_id on
        // later events.
        tracker.trackGameLevel(2, "7", "900");
        // after_token becomes token_coin on later events.
        DNAnalyticsAgent.trackEvents("pay_token_change", map("token_type", "1", "after_token", "120"));
        LauncherActivity launcher = TestSdk.start();
        // The pause below reports stay_time, so it must cover at least 50 ms of foreground time.
        Thread.sleep(50);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(launcher);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(launcher);
        // Resuming restarts the clock that sdk_b_ch's duration is read from, so this sleep makes
        // that duration at least 50 ms.
        Thread.sleep(50);
        DNAnalyticsAgent.trackEvents("sdk_b_ch", null);
        JSONObject body = uploaded("stay_time");
        JSONObject stay = event(body, "stay_time");
        assertTrue(Integer.parseInt(stay.getString("time")) >= 50);
        assertEquals("7", stay.getString("level_id"));
        assertEquals("120", stay.getString("token_coin"));
        assertEquals("3", stay.getString("vip"));
        assertEquals("s1", stay.getString("server"));
        assertEquals("u42", body.getString("login_id"));
        assertEquals(2, event(uploaded("um_plus_game_level"), "um_plus_game_level").getInt("game_status"));
        int sinceResume = event(uploaded("sdk_b_ch"), "sdk_b_ch").getInt("duration");
        // The upper bound shows that the duration counts from the resume, not from the first start
        // of the class.
        assertTrue(sinceResume >= 50 && sinceResume < 60000);
    }

    @Test
    public void failedUploadTakesBackupRouteAndKeepsEventsTheBackupMisses() throws Exception {
        boot();
        // Restored in finally so that later tests upload normally.
        String ok = svc.upload;
        try {
            // errCode 500 makes the main upload fail, and the body then goes to the backup route.
            svc.upload = "{\"errCode\":500}";
            svc.backup = "ok";
            DNAnalyticsAgent.trackEvents("first", null);
            assertTrue(TestSdk.await(() -> find(svc.backups, "first") != null, 10000));
            // With no answer on either route, "second" stays stored and must reach the main route
            // once it answers again.
            svc.upload = null;
            svc.backup = null;
            DNAnalyticsAgent.trackEvents("second", null);
            assertTrue(TestSdk.await(() -> find(svc.backups, "second") != null, 10000));
            svc.upload = ok;
            uploaded("second");
            // The backup accepted "first", so it is never sent again; the one main body is the
            // failed 500 attempt.
            assertEquals(1, svc.uploads.stream().filter(body -> body.contains("\"first\"")).count());
        } finally {
            svc.upload = ok;
        }
    }

    @Test
    public void uploadThatThrowsGoesToTheBackupAndABackupThatThrowsKeepsTheEvents() throws Exception {
        boot();
        String ok = svc.upload;
        try {
            // "busy" is not JSON, so handling the answer throws, and that also sends the body to
            // the backup.
            svc.upload = "busy";
            svc.backup = "ok";
            DNAnalyticsAgent.trackEvents("unparsed", null);
            assertTrue(TestSdk.await(() -> find(svc.backups, "unparsed") != null, 10000));
            svc.upload = null;
            // A backup address whose call throws; the events must still survive.
            PrefsManager.putString("mmkv_bd_ip", "127.0.0.1/ip.sdk/v4/postSdkData");
            DNAnalyticsAgent.trackEvents("no_backup", null);
            assertTrue(TestSdk.await(() -> find(svc.uploads, "no_backup") != null, 10000));
            // Lets the failed attempt finish before the main route is allowed to answer.
            TestSdk.idle(300);
            // An empty address puts the backup route back to its default.
            PrefsManager.putString("mmkv_bd_ip", "");
            svc.upload = ok;
            // Two bodies are expected: the failed attempt and the resend of the kept event.
            assertTrue(TestSdk.await(() -> svc.uploads.stream().filter(body -> body.contains("\"no_backup\"")).count() == 2, 10000));
        } finally {
            svc.upload = ok;
            svc.backup = null;
            PrefsManager.putString("mmkv_bd_ip", "");
        }
    }

    @Test
    public void reportTimerFlushesAgainAfterAStop() throws Exception {
        boot();
        // After a stop, startReporting must bring the flush back; otherwise this upload times out.
        EventTracker.getInstance().stopReportTimer();
        ReportTimer.getInstance().startReporting();
        DNAnalyticsAgent.trackEvents("after_restart", null);
        uploaded("after_restart");
    }

    @Test
    public void whiteListConfigSetsCountRulesFilterSwitchAndBatchSize() throws Exception {
        boot();
        // Waits until the cfg is stored, so the batch size of 5 is in force for the loops below.
        assertTrue(TestSdk.await(() -> PrefsManager.getInt("mmkv_bd_mount", 0) == 5, 5000));
        assertEquals(1, WhiteListManager.getInstance().getEventListType("tap"));
        // Count events are summed rather than sent one by one: 30 taps give one _count_tap with
        // _counts 30, and ad_sid of ad_tap comes out as sid.
        for (int i = 0; i < 30; i++) {
            DNAnalyticsAgent.trackEvents("tap", map());
            DNAnalyticsAgent.trackEvents("ad_tap", map("ad_sid", "s9"));
        }
        assertEquals(30, event(uploaded("_count_tap"), "_count_tap").getInt("_counts"));
        assertEquals("s9", event(uploaded("_count_ad_tap"), "_count_ad_tap").getString("sid"));
        // White flag "1" drops names missing from the list; marker is listed and must still pass.
        PrefsManager.putString("mmkv_white_flag", "1");
        DNAnalyticsAgent.trackEvents("not_listed", null);
        DNAnalyticsAgent.trackEvents("marker", null);
        PrefsManager.putString("mmkv_white_flag", "0");
        // While bd_enable is 0, events are dropped rather than kept for later.
        PrefsManager.putInt("mmkv_bd_enable", 0);
        DNAnalyticsAgent.trackEvents("while_off", null);
        PrefsManager.putInt("mmkv_bd_enable", 1);
        // Twelve events with bd_mount 5 need at least three bodies, for example 5 + 5 + 2.
        for (int i = 0; i < 12; i++) {
            DNAnalyticsAgent.trackEvents("batch" + i, null);
        }
        uploaded("marker");
        for (int i = 0; i < 12; i++) {
            assertTrue(uploaded("batch" + i).getInt("eventsize") <= 5);
        }
        assertNull(find(svc.uploads, "not_listed"));
        assertNull(find(svc.uploads, "while_off"));
        assertNull(find(svc.uploads, "tap"));
    }
}
