package com.brilavan.core.kinetic.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.brilavan.core.kinetic.jni.CashNative;
import com.brilavan.core.kinetic.jni.CoreNative;
import com.brilavan.core.kinetic.jni.InviteNative;
import com.brilavan.core.kinetic.jni.NetCashNative;
import com.brilavan.core.kinetic.jni.PvpNative;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sdk.TestSdk;

/**
 * The game's calls on CoreManager that hand on to the native core.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreNativeBridgeTest {

    @Test
    public void gameCallsReachTheNativeCore() throws Exception {
        TestSdk.start();
        CoreManager core = CoreManager.instance();
        // The native core records each call as its name, a colon, then the arguments joined by
        // commas. The strings checked below rely on that format.
        core.bindGameSystem("wx", "open1", "tok", "game", "1.2.3.4", 30);
        core.loginGameSystem(1, "wx", "open1", "tok", "1.2.3.4", 5, 100, 2, 10, "game", "hero", "cn", "p");
        core.reportGameSystem(2, "hero", 100, 1, 0, "1.2.3.4", "open1", "tok");
        core.updateWordFilter();
        core.reportUserData("{\"lv\":3}");
        core.requestReportUserData();
        core.requestMailConfig("mail");
        core.requestBlackConfig("black");
        core.requestGameParam(4);
        core.setSystemUrl("http://sys");
        // Copied once, so all checks read the same snapshot even if more native calls are recorded
        // meanwhile.
        List<String> calls = new ArrayList<>(CoreNative.calls);
        assertTrue(calls.contains("gameSystemBind:wx,open1,tok,game,1.2.3.4,30"));
        assertTrue(calls.contains("gameSystemLogin:1,wx,open1,tok,1.2.3.4,5,100,2,10,game,hero,cn,p"));
        assertTrue(calls.contains("gameSystemReport:2,hero,100,1,0,1.2.3.4,open1,tok"));
        assertTrue(calls.containsAll(java.util.Arrays.asList("nativeWordFilterUpdate:", "reportUserData:{\"lv\":3}",
                "getReportUserData:", "getMailConfig:mail", "getBlackConfig:black", "nativeGetGameParam:4")));
        assertEquals("http://sys", CoreNative.gameSystemUrl);

        CoreNative.filterWords.add("bad");
        // Here the listed word "bad" becomes "***" and the rest of the text stays as it was.
        assertEquals("a *** word", core.filterWord("a bad word"));
        // Config values and A/B actions answer from the MM channel values.
        assertEquals("2", core.getConfigValue("sl"));
        assertEquals("2", core.getAbAction("sl"));

        // Each setter must pass the very same callback object to its native class. assertSame
        // checks identity, not equality.
        CoreNative.HBResponseCallback hb = new CoreNative.HBResponseCallback() { };
        core.setHbCallback(hb);
        CashNative.CashResponseCallback cash = new CashNative.CashResponseCallback() { };
        core.setCashCallback(cash);
        NetCashNative.NetCashResponseCallback netCash = new NetCashNative.NetCashResponseCallback() { };
        core.setNetCashCallback(netCash);
        InviteNative.InviteResponseCallback invite = new InviteNative.InviteResponseCallback() { };
        core.setInviteCallback(invite);
        PvpNative.PvpResponseCallback pvp = new PvpNative.PvpResponseCallback() { };
        core.setPvpCallback(pvp);
        assertSame(hb, CoreNative.hbCallback);
        assertSame(cash, CashNative.callback);
        assertSame(netCash, NetCashNative.callback);
        assertSame(invite, InviteNative.callback);
        assertSame(pvp, PvpNative.callback);
    }
}
