package com.brilavan.track;

import static com.brilavan.tj.dnstatistics.AnalyticsTest.event;
import static com.brilavan.tj.dnstatistics.AnalyticsTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.brilavan.core.common.utils.PrefsManager;
import com.brilavan.tj.dnstatistics.DNAnalyticsAgent;
import com.brilavan.track.keybehavior.RuleRepository;
import com.brilavan.track.manager.TrackManager2;
import com.brilavan.track.manager.report.ReportManager;

import local.server.ReportService;
import sdk.TestSdk;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Key-behaviour activation from the start: the rule config comes from the server stand-in, events
 * reach the rules through TrackManager, a met rule is reported to the reporter and, after the
 * server check, to analytics.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyBehaviorTest {
    /**
     * ad_show_2 activates after two video shows; a plaque show between them does not count.
     * level_pay needs c2 together with c3. ecpm_sum needs plaque ecpm summing to 100: 60 alone
     * does not reach it, and 60 + 50 = 110 does.
     */
    private static final String RULES = ("{'enable':1,'active_flag':0,'rules':["
            + "{'event':'ad_show_2','loop':2,'conditions':[{'eventid':'c1','eventType':3,'adType':1,'times':2,'loop':2}]},"
            + "{'event':'level_pay','loop':4,'conditions':[{'eventid':'c2','eventType':5,'levelType':2,'level':'3','loop':4},"
            + "{'eventid':'c3','eventType':4,'action':'pay','loop':4,'logic':'1'}]},"
            + "{'event':'ecpm_sum','loop':5,'conditions':[{'eventid':'c5','eventType':2,'adType':2,'ecpmType':4,'ecpm':100,'loop':5}]},"
            + "{'event':'online_24h','loop':4,'conditions':[{'eventid':'c6','eventType':1,'timeType':4,'times':1,'loop':4}]}]}")
            .replace('\'', '"');
    /**
     * Shared across tests, so counts include reports from earlier tests; each rule is expected to
     * report once in total.
     */
    private static final List<String> reports = new CopyOnWriteArrayList<>();
    private static ReportService svc;

    private static void boot() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "k1");
        if (svc != null) {
            return;
        }
        svc = new ReportService().register(TestSdk.server());
        svc.rules = RULES;
        // Code 200 accepts the check, and only then is reyun_strategy_reach uploaded.
        svc.check = "{\"code\":200}";
        svc.upload = "{\"errCode\":200}";
        // A batch size of 30 and no white-list names, so every event passes.
        svc.whiteList = "{\"cfg\":{\"bd_gap\":1,\"bd_mount\":30,\"bd_enable\":1}}";
        PrefsManager.putInt("mmkv_bd_gap", 1);
        // Registered before start so that no report is missed.
        TrackManager2.getInstance().report(reports::add);
        TestSdk.start();
        // Events tracked before the rules load are not counted against them.
        assertTrue(TestSdk.await(() -> RuleRepository.getInstance().enabled, 5000));
    }

    /**
     * Same key, value pairs as AnalyticsTest.map, but TrackManager takes String values.
     */
    private static void track(String name, String... kv) {
        HashMap<String, String> params = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            params.put(kv[i], kv[i + 1]);
        }
        TrackManager.getInstance().event(name, params);
    }

    private static long count(String report) {
        return reports.stream().filter(report::equals).count();
    }

    private static JSONObject uploaded(String name) throws Exception {
        assertTrue(name, TestSdk.await(() -> find(svc.uploads, name) != null, 10000));
        return event(find(svc.uploads, name), name);
    }

    @Test
    public void adShowRuleActivatesOnceAndIsReportedToAnalyticsAfterServerCheck() throws Exception {
        boot();
        track("dnwx_self_ad", "ad_type", "video");
        track("dnwx_self_ad", "ad_type", "plaque");
        // The plaque show between the two video shows neither counts nor resets the count.
        assertEquals(0, count("ad_show_2"));
        track("dnwx_self_ad", "ad_type", "video");
        assertEquals(1, count("ad_show_2"));
        assertTrue(TestSdk.await(() -> svc.checks.stream().anyMatch(c -> c.contains("\"event\":\"ad_show_2\"")), 5000));
        JSONObject reach = uploaded("reyun_strategy_reach");
        assertEquals("ad_show_2", reach.getString("reyun_event"));
        assertTrue(reach.getString("config").contains("\"c1\""));
        // Once a rule has activated, further shows never report it again.
        track("dnwx_self_ad", "ad_type", "video");
        track("dnwx_self_ad", "ad_type", "video");
        assertEquals(1, count("ad_show_2"));
    }

    @Test
    public void requiredConditionAndOneOptionalAreBothNeeded() throws Exception {
        boot();
        track("sdk_start_level_3");
        // Paying before finishing level 3 is not enough; it also uploads a "pay" event with the
        // price as the string "6.0".
        TrackManager.getInstance().pay(6f, "gold", 1);
        assertEquals(0, count("level_pay"));
        track("sdk_finish_level_3");
        assertEquals(1, count("level_pay"));
        JSONObject pay = uploaded("pay");
        assertEquals("6.0", pay.getString("price"));
        assertEquals("gold", pay.getString("product_id"));
    }

    @Test
    public void ecpmSumRuleActivatesButARefusedCheckReportsNoReach() throws Exception {
        boot();
        // A refused check; restored in finally for later tests.
        svc.check = "{\"code\":500}";
        try {
            track("dnwx_self_ad", "ad_type", "plaque", "ecpm", "60");
            assertEquals(0, count("ecpm_sum"));
            track("dnwx_self_ad", "ad_type", "plaque", "ecpm", "50");
            assertEquals(1, count("ecpm_sum"));
            assertTrue(TestSdk.await(() -> svc.checks.stream().anyMatch(c -> c.contains("ecpm_sum")), 5000));
            // Lets the refused check answer be handled before looking for the reach event.
            TestSdk.idle(300);
            // Once marker is uploaded, the earlier bodies are in, so the missing reach event shows
            // the refusal.
            DNAnalyticsAgent.trackEvents("marker", null);
            uploaded("marker");
            assertTrue(svc.uploads.stream().noneMatch(body -> body.contains("\"reyun_event\":\"ecpm_sum\"")));
        } finally {
            svc.check = "{\"code\":200}";
        }
    }

    @Test
    public void onlineTimeCountsWithinTheTwentyFourHourWindow() throws Exception {
        boot();
        // About two seconds of online time pass before an event lets the online rule be evaluated.
        TestSdk.idle(2100);
        track("tick");
        assertTrue(count("online_24h") > 0);
    }

    @Test
    public void activeFlagBlocksAndRulesOffActivateTheLaunchOnce() throws Exception {
        boot();
        try {
            // active_flag 1 keeps the launch from being activated even with the rules off.
            svc.rules = "{\"enable\":0,\"active_flag\":1}";
            ReportManager.getInstance().init();
            assertTrue(TestSdk.await(() -> TrackManager.getInstance().getActiveFlag() == 1, 5000));
            TestSdk.idle(300);
            assertEquals(0, count("launch"));
            // With rules off and no active flag, the launch is reported once and the activated
            // pref is stored.
            svc.rules = "{\"enable\":0}";
            ReportManager.getInstance().init();
            assertTrue(TestSdk.await(() -> count("launch") == 1, 5000));
            assertTrue(PrefsManager.getBoolean("has_been_reyun_activated", false));
            int asked = svc.ruleQueries.size();
            // Another init must not report the launch again, because the stored pref blocks it.
            ReportManager.getInstance().init();
            TestSdk.await(() -> svc.ruleQueries.size() > asked, 5000);
            TestSdk.idle(300);
            assertEquals(1, count("launch"));
        } finally {
            // Puts the full rules back so that later tests still see them enabled.
            svc.rules = RULES;
            ReportManager.getInstance().init();
            TestSdk.await(() -> RuleRepository.getInstance().enabled, 5000);
        }
    }
}
