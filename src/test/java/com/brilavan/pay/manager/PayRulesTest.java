package com.brilavan.pay.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.brilavan.core.common.utils.PrefsManager;
import com.brilavan.core.kinetic.jni.PayManagerNative;

import local.pay.LocalBillingPay;
import local.server.LocalServer;
import local.server.OrderService;
import sdk.TestSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Rules the pay jobs rest on: the pay limit by age and month total, result delivery per pay
 * mode and the best-pay fallback, pay errors, level routing, replenishment retries and records,
 * the consume check after a paid order and the resume check for pay type 10.
 */
@RunWith(RobolectricTestRunner.class)
public class PayRulesTest {
    static OrderService orders;
    static LocalServer server;
    static final List<PayOrder> results = new ArrayList<>();
    static final List<Integer> codes = new ArrayList<>();
    /**
     * Consume counts are taken at boot because later tests add more consume calls.
     */
    static int startConsumesOfR2;
    static int startConsumesOfR3;
    static final PayOrderManager om = PayOrderManager.getInstance();

    static Activity boot() throws Exception {
        if (orders == null) {
            // 30 is past every age rule, so ordinary payments are not limited.
            PrefsManager.putString("antiaddiction_userAge", "30");
            server = TestSdk.server();
            orders = new OrderService("k100001").register(server);
            orders.add("R2", 600, 1, "60 gems", 10, "1", 1767225600L);
            // The server withholds confirmation for the first N consume calls. R2 confirms on the
            // third call (3 calls), R3 never does.
            orders.unconfirmed("R2", 2);
            orders.add("R3", 600, 1, "60 gems", 10, "1", 1767225600L);
            orders.unconfirmed("R3", 100);
            orders.add("R4", 600, 1, "60 gems", 10, "1", 1767225600L);
            // Prerecorded as paid but not shipped. The boot must ship them and drop the records.
            om.appendOrderRecord("orders_paysuccess_not_consume", "R4");
            orders.add("R5", 600, 1, "60 gems", 10, "1", 1767225600L);
            om.appendOrderRecord("orders_paysuccess_before_replenish", "R5");
            TestSdk.start();
            PayManager.getInstance().setPayCallback(new PayManager.PayCallback() {
                @Override
                public void onPayResult(PayOrder order) {
                    results.add(order);
                    codes.add(order.getResultCode());
                }

                @Override
                public void onPayBase(PayBase channel) {
                }
            });
            ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
            // R3 is retried 11 times and then given up, so 11 calls mark the end of the startup
            // retries.
            TestSdk.await(() -> consumes("R3") == 11 && !PayManagerNative.inventory.isEmpty(), 10000);
            startConsumesOfR2 = consumes("R2");
            startConsumesOfR3 = consumes("R3");
        }
        return TestSdk.start();
    }

    static int consumes(String orderId) {
        int n = 0;
        for (LocalServer.Request request : server.receivedAt("/pay/order/v2/consume")) {
            // The id is matched with its encoded quotes so "R2" does not also count "R20".
            n += request.query.contains("%22" + orderId + "%22") ? 1 : 0;
        }
        return n;
    }

    static List<String> inventory() {
        List<String> ids = new ArrayList<>();
        for (java.util.Map<String, String> order : PayManagerNative.inventory) {
            ids.add(order.get("orderId"));
        }
        return ids;
    }

    static List<Integer> pay(String id, int price, int payType, int payMode, int payFlag) throws Exception {
        PayOrder order = PayJobsTest.order(id, price, payType, payMode);
        order.setPayFlag(payFlag);
        results.clear();
        codes.clear();
        PayManager.getInstance().payOrder(order);
        TestSdk.idle(50);
        return new ArrayList<>(codes);
    }

    /** Whether a fresh limiter blocks the price, with the age stored and the month total spent. */
    static boolean blocked(String ageKey, String age, int month, int price) throws Exception {
        // Both age keys are cleared so only the one given counts. The limiter gets an emptied
        // prefs file each time.
        PrefsManager.putString("antiaddiction_userAge", "");
        PrefsManager.putString("dn_antiaddiction_userAge", "");
        PrefsManager.putString(ageKey, age);
        PayManager.getInstance().getApplication().getSharedPreferences("limit_test", 0).edit().clear().commit();
        PayLimiter limiter = new PayLimiter();
        limiter.initPrefs("limit_test");
        limiter.addPrice(month);
        ShadowDialog.reset();
        boolean blocked = limiter.checkPayLimit(price);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The result must agree with whether the limit dialog shows.
        assertEquals(blocked, dialog != null && dialog.isShowing());
        return blocked;
    }

    static String limitText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(com.libPay.manager.R.id.tv_content)).getText().toString();
    }

    @Test
    public void payLimitByAgeAndMonthTotal() throws Exception {
        boot();
        String age = "antiaddiction_userAge";
        try {
            // -1 counts as unverified and blocks any price. The "dn_" key is read as well.
            assertTrue(blocked(age, "-1", 0, 100));
            assertTrue(limitText().endsWith("不可向未实名认证玩家提供付费服务"));
            assertFalse(blocked("dn_antiaddiction_userAge", "20", 0, 100));
            assertTrue(blocked(age, "7", 0, 100));
            assertTrue(limitText().endsWith("不可向8岁以下玩家提供付费服务"));
            assertFalse(blocked(age, "8", 15000, 5000));
            // At 8 the single cap is 5000. 15000 spent plus 5000 passes.
            assertTrue(blocked(age, "8", 0, 5001));
            assertTrue(blocked(age, "15", 15001, 5000));
            // At 15 the monthly cap is 20000: 20000 - 15001 = 4999, shown as 49.99.
            assertTrue(limitText().endsWith("当月剩余可付费金额49.99元"));
            assertTrue(blocked(age, "15", 25000, 100));
            // Spending past the cap shows 0.0, never a negative remainder.
            assertTrue(limitText().endsWith("当月剩余可付费金额0.0元"));
            assertFalse(blocked(age, "16", 30000, 10000));
            assertTrue(blocked(age, "17", 0, 10001));
            assertTrue(blocked(age, "17", 30001, 10000));
            // At 16 and 17 the caps are 10000 single and 40000 monthly: 40000 - 30001 = 9999,
            // shown as 99.99.
            assertTrue(limitText().endsWith("16到18岁玩家单次付费金额不能超过100元，单月不能超过400元。当月剩余可付费金额99.99元"));
            assertFalse(blocked(age, "18", 100000, 100000));
        } finally {
            // Restores the age the other tests rely on.
            PrefsManager.putString(age, "30");
        }
    }

    @Test
    public void monthTotalResetsAndCountsOnlyPaidOrders() throws Exception {
        boot();
        SharedPreferences prefs = PayManager.getInstance().getApplication().getSharedPreferences("limit_month", 0);
        // The last payment is 40 days old, so the month total reads 0 while the overall total
        // keeps 19000.
        prefs.edit().putLong("LastPayMillis", System.currentTimeMillis() - 40L * 24 * 3600 * 1000)
                .putInt("Price_Month", 19000).putInt("Price_All", 19000).commit();
        PayLimiter limiter = new PayLimiter();
        limiter.initPrefs("limit_month");
        assertEquals(0, limiter.getMonthPrice());
        PayOrder order = PayJobsTest.order("M1", 600, 10, 2);
        order.setResultCode(1);
        // A failed order is not counted. After setPayResult(0) it is: month 600, total 19600.
        limiter.onPayResult(order);
        assertEquals(0, limiter.getMonthPrice());
        order.setPayResult(0);
        limiter.onPayResult(order);
        assertEquals(600, limiter.getMonthPrice());
        assertEquals(19600, limiter.getTotalPrice());
    }

    @Test
    public void payErrorsAndResultDeliveryPerPayMode() throws Exception {
        boot();
        PayManager pm = PayManager.getInstance();
        LocalBillingPay.requests.clear();
        LocalBillingPay.setPaid(10, false);
        LocalBillingPay.setPaid(13, true);
        try {
            // Price 0 fails. An unknown type fails with the no-channel reason. Channel 13 fails on
            // the first order while it initialises, then pays. No failing order reaches a channel.
            assertEquals("[1]", pay("E1", 0, 10, 2, 0).toString());
            assertEquals("[1]", pay("E2", 600, 99, 2, 0).toString());
            assertEquals("支付失败！暂时没有可用的计费方式，请稍后再试！", results.get(0).getReason());
            assertFalse(pm.findChannel(13).isInited());
            assertEquals("[1]", pay("E3", 600, 13, 2, 0).toString());
            assertTrue(pm.findChannel(13).isInited());
            assertEquals("[]", LocalBillingPay.requests.toString());
            assertEquals("[0]", pay("E4", 600, 13, 2, 0).toString());

            int month = pm.payRecord.getMonthPrice();
            // Mode 0 delivers no result, yet the price still counts toward the month.
            assertEquals("[]", pay("D0", 600, 13, 0, 0).toString());
            assertEquals(month + 600, pm.payRecord.getMonthPrice());
            assertEquals("[1]", pay("D1", 600, 10, 1, 1).toString());
            pm.setMode(1);
            assertEquals("[1]", pay("D2", 600, 10, 1, 0).toString());
            // In mode 1 with pay flag 1 a failure on channel 10 falls back to channel 13,
            // delivering 1 and then 0. D0 and D3 add 1200 in all.
            assertEquals("[1, 0]", pay("D3", 600, 10, 1, 1).toString());
            assertEquals("[13:E4, 13:D0, 10:D1, 10:D2, 10:D3, 13:D3]", LocalBillingPay.requests.toString());
            assertEquals(month + 1200, pm.payRecord.getMonthPrice());
        } finally {
            LocalBillingPay.setPaid(13, false);
        }
    }

    @Test
    public void levelRouting() throws Exception {
        boot();
        PayManager pm = PayManager.getInstance();
        // Levels 0, 1, 10, 12 and 14 route to type 10, all others to 0.
        int[] levels = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 14};
        int[] types = {10, 10, 0, 0, 0, 0, 0, 0, 0, 0, 10, 0, 10, 10};
        for (int i = 0; i < levels.length; i++) {
            assertEquals("level " + levels[i], types[i], pm.resolvePayType(levels[i]));
        }
        pm.onLevelUpdate(10);
        assertEquals(10, pm.getDefaultPayType());
        pm.onLevelUpdate(7);
        assertEquals(0, pm.getDefaultPayType());
        // A market type overrides the level's choice.
        pm.marketType = 13;
        assertEquals(13, pm.getDefaultPayType());
        pm.marketType = 0;
    }

    @Test
    public void replenishRetriesAndRecords() throws Exception {
        boot();
        assertTrue(inventory().contains("R2"));
        assertEquals(3, startConsumesOfR2);
        assertEquals(11, startConsumesOfR3);
        assertFalse(orders.isShipped("R3") || inventory().contains("R3"));
        for (String id : new String[]{"R4", "R5"}) {
            assertTrue(orders.isShipped(id));
            assertFalse(inventory().contains(id));
        }
        assertFalse(om.isRecorded("orders_paysuccess_not_consume", "R4"));
        assertFalse(om.isRecorded("orders_paysuccess_before_replenish", "R5"));
    }

    @Test
    public void consumeCheckAfterAPaidOrder() throws Exception {
        boot();
        orders.add("C1", 600, 1, "60 gems", 10, "1", 1767225600L);
        orders.add("C2", 600, 1, "60 gems", 10, "1", 1767225600L);
        orders.unconfirmed("C2", 1);
        LocalBillingPay.setPaid(10, true);
        try {
            assertEquals("[0]", pay("C1", 600, 10, 2, 0).toString());
            assertEquals("[0]", pay("C2", 600, 10, 2, 0).toString());
        } finally {
            LocalBillingPay.setPaid(10, false);
        }
        // A paid order stays recorded until the check after 2.1 s ships it. C2 needs a second
        // consume call.
        assertTrue(om.isRecorded("orders_paysuccess_before_replenish", "C1"));
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        assertTrue(TestSdk.await(() -> !om.isRecorded("orders_paysuccess_before_replenish", "C1")
                && !om.isRecorded("orders_paysuccess_before_replenish", "C2"), 6000));
        assertTrue(orders.isShipped("C1") && orders.isShipped("C2"));
        assertEquals(2, consumes("C2"));
    }

    @Test
    public void resumeCheckReplenishesPayType10() throws Exception {
        Activity activity = boot();
        orders.add("W1", 600, 1, "60 gems", 10, "1", 1767225600L);
        // W0 fails on channel 10. The resume then checks the server, and W1 arrives within 2.6 s
        // and is recorded as replenished.
        assertEquals("[1]", pay("W0", 600, 10, 2, 0).toString());
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        assertFalse(orders.isShipped("W1"));
        ShadowLooper.idleMainLooper(2600, TimeUnit.MILLISECONDS);
        assertTrue(TestSdk.await(() -> inventory().contains("W1"), 5000));
        assertTrue(om.isRecorded("orders_paysuccess_after_replenish", "W1"));
    }
}
