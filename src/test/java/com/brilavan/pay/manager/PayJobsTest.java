package com.brilavan.pay.manager;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import com.brilavan.core.common.module.ServiceRegistry;
import com.brilavan.core.common.utils.PrefsManager;
import com.brilavan.core.kinetic.jni.PayManagerNative;
import com.brilavan.core.kinetic.jni.UmengNative;

import brilavan.pay.common.dialog.ApproveDialog;
import brilavan.pay.common.dialog.HuaweiAuthDialogActivity;
import brilavan.pay.common.dialog.MiAuthDialogActivity;
import brilavan.pay.common.dialog.VivoAuthDialogActivity;
import local.pay.LocalBestPay;
import local.pay.LocalBillingPay;
import local.server.OrderService;
import sdk.TestSdk;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The pay jobs, each from the start: pay an order, channels, replenishment, pay limit, dialogs,
 * module lifecycle. The player is 12 (age read once by the pay limit).
 */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {
    /**
     * Null until the first boot. Later tests skip the setup and only start a fresh activity.
     */
    static OrderService orders;
    static final List<PayOrder> results = new ArrayList<>();
    static final List<PayBase> readyChannels = new ArrayList<>();

    static Activity boot() throws Exception {
        if (orders == null) {
            // Stored before start because the pay limit reads the age only once.
            PrefsManager.putString("antiaddiction_userAge", "12");
            orders = new OrderService("k100001").register(TestSdk.server());
            // R1 is left unshipped so the startup replenishment delivers it.
            // unshippedOrdersAreReplenished checks its fields.
            orders.add("R1", 600, 1, "60 gems", 13, "2", 1767225600L);
            Activity activity = TestSdk.start();
            // Installed before the looper runs, so the channel-ready calls from init reach
            // readyChannels.
            PayManager.getInstance().setPayCallback(new PayManager.PayCallback() {
                @Override
                public void onPayResult(PayOrder order) {
                    results.add(order);
                }

                @Override
                public void onPayBase(PayBase channel) {
                    readyChannels.add(channel);
                }
            });
            // Runs startup tasks due within 2.1 s. The inventory then arrives off the main thread,
            // hence the wait.
            ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
            TestSdk.await(() -> PayManagerNative.inventory.size() > 0, 5000);
        }
        return TestSdk.start();
    }

    static PayOrder order(String id, int price, int payType, int payMode) {
        PayOrder order = new PayOrder();
        order.setOrderId(id);
        order.setPrice(price);
        order.setPayType(payType);
        order.setPayMode(payMode);
        order.setProductId("gems");
        return order;
    }

    /**
     * Cleared first so only this order's results are seen. Null when no result came. The last is
     * taken because one order can deliver several, as PayRulesTest shows with [1, 0].
     */
    static PayOrder pay(PayOrder order) throws Exception {
        results.clear();
        PayManager.getInstance().payOrder(order);
        TestSdk.idle(50);
        return results.isEmpty() ? null : results.get(results.size() - 1);
    }

    @Test
    public void payAnOrder() throws Exception {
        boot();
        int month = PayManager.getInstance().payRecord.getMonthPrice();
        LocalBillingPay.setPaid(10, false);
        PayOrder unpaid = pay(order("A1", 600, 10, 2));
        // 1 is failure here and 0 success. An unpaid order leaves the month total unchanged.
        assertEquals(1, unpaid.getResultCode());
        assertEquals("unpaid", unpaid.getReason());
        assertEquals(month, PayManager.getInstance().payRecord.getMonthPrice());

        LocalBillingPay.setPaid(10, true);
        PayOrder paid = order("A2", 600, 10, 2);
        // The expected events below hold gems-A2 alone, although "gems" also matches the prefix,
        // so the failed A1 logged no pay event.
        paid.setProductId("gems-A2");
        assertEquals(paid, pay(paid));
        // Reset at once so other tests start from an unpaid channel 10.
        LocalBillingPay.setPaid(10, false);
        assertEquals(0, paid.getResultCode());
        assertTrue(LocalBillingPay.requests.contains("10:A2"));
        // The month total grows by the price. The event sends it divided by 100: 600 becomes
        // "6.0".
        assertEquals(month + 600, PayManager.getInstance().payRecord.getMonthPrice());
        assertEquals("[{\"price\":\"6.0\",\"product_id\":\"gems-A2\",\"pay_type\":\"10\"}]", payEvents("gems"));
    }

    /** The analytics "pay" events stored for products starting with the prefix, as sent params. */
    static String payEvents(String product) throws Exception {
        List<String> events = new ArrayList<>();
        try (android.database.Cursor c = PayManager.getInstance().getApplication().openOrCreateDatabase("dn_statistics.db", 0, null)
                .rawQuery("SELECT event_values FROM dn_statistics WHERE event_key=?", new String[]{"pay"})) {
            while (c.moveToNext()) {
                org.json.JSONObject event = new org.json.JSONObject(c.getString(0));
                if (event.optString("product_id").startsWith(product)) {
                    // Only three fields are kept, so other params in the event do not affect the
                    // comparison.
                    events.add(new org.json.JSONObject().put("price", event.get("price")).put("product_id", event.get("product_id"))
                            .put("pay_type", event.get("pay_type")).toString());
                }
            }
        }
        return events.toString();
    }

    @Test
    public void channelsComeFromThePayFiles() throws Exception {
        boot();
        PayManager pm = PayManager.getInstance();
        assertTrue(pm.findChannel(10) instanceof LocalBillingPay);
        assertTrue(pm.findChannel(10).isInited());
        assertTrue(pm.findChannel(13) instanceof LocalBestPay);
        assertEquals(10, pm.defaultPayType);
        assertEquals(13, pm.getPayTypeByName("BestPay"));
        // Level 0 resolves to the default type 10.
        assertEquals(10, pm.resolvePayType(0));
        assertTrue(PayManagerNative.feeInfos.get(10).contains("\"price\":600"));
        assertTrue(readyChannels.contains(pm.findChannel(10)));

        // Raising the level to 13 initialises channel 13 and makes it the default.
        pm.onLevelUpdate(13);
        assertTrue(pm.findChannel(13).isInited());
        assertEquals(13, pm.getDefaultPayType());
    }

    @Test
    public void unshippedOrdersAreReplenished() throws Exception {
        boot();
        assertEquals("R1", PayManagerNative.inventory.get(0).get("orderId"));
        assertEquals("0", PayManagerNative.inventory.get(0).get("result"));
        assertEquals("2", PayManagerNative.inventory.get(0).get("orderStatus"));
        // Every inventory field comes back as a string, including the start time.
        assertEquals("1767225600", PayManagerNative.inventory.get(0).get("startTime"));
        assertTrue(orders.isShipped("R1"));
        List<String> got = new ArrayList<>();
        // A listener set after the replenishment still receives R1, so delivered orders are
        // replayed to it.
        PayManager.getInstance().setInventoryListener(order -> got.add(order.getOrderId()));
        assertEquals("[R1]", got.toString());
    }

    @Test
    public void payLimitBlocksAMinorsBigOrder() throws Exception {
        boot();
        LocalBillingPay.requests.clear();
        // 6000 exceeds the single-payment cap for a 12-year-old (PayRulesTest: 5000 passes, 5001
        // is blocked). The order is stopped before any channel is asked.
        PayOrder blocked = pay(order("L1", 6000, 10, 2));
        assertEquals(1, blocked.getResultCode());
        assertTrue(LocalBillingPay.requests.isEmpty());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String text = ((TextView) dialog.findViewById(com.libPay.manager.R.id.tv_content)).getText().toString();
        assertTrue(text, text.contains("8到16岁玩家单次付费不能超过50元"));
        dialog.findViewById(com.libPay.manager.R.id.tv_OK).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void dialogs() throws Exception {
        Activity activity = boot();
        List<String> clicks = new ArrayList<>();
        PayManager.getInstance().setExitCallback(() -> clicks.add("exit"));
        PayManager.getInstance().openExitGame();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertEquals("Are you sure to exit?", ((TextView) exit.findViewById(com.libPay.manager.R.id.tv_desc)).getText().toString());
        exit.findViewById(com.libPay.manager.R.id.tv_left_btn).performClick();
        assertEquals("[exit]", clicks.toString());

        PayManager.getInstance().showProgressDialog();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        PayManager.getInstance().dismissProgressDialog();
        assertFalse(progress.isShowing());

        DiscountDialog discount = new DiscountDialog(activity);
        discount.setAisle1Listener(v -> clicks.add("aisle1"));
        // A null listener hides the second aisle.
        discount.setAisle2Listener(null);
        discount.show();
        discount.findViewById(id("pay_style_fail_aisle1")).performClick();
        assertEquals(android.view.View.GONE, discount.findViewById(id("pay_style_fail_aisle2")).getVisibility());
        discount.findViewById(id("pay_style_fail_close")).performClick();
        assertFalse(discount.isShowing());

        PayDiscountDialog choice = new PayDiscountDialog(activity, 600, "60 gems");
        choice.setAisle2Listener(v -> clicks.add("aisle2"));
        // 0.15 shows as 15% and price 600 as 6.00.
        choice.setDiscount(0.15f);
        choice.show();
        assertEquals("6.00元", ((TextView) choice.findViewById(id("txt_price"))).getText().toString());
        assertEquals("微信,支付宝多送15%", ((TextView) choice.findViewById(id("txt_youhui"))).getText().toString());
        assertEquals(android.view.View.GONE, choice.findViewById(id("btnWx")).getVisibility());
        choice.findViewById(id("btnZfb")).performClick();
        assertEquals("[exit, aisle1, aisle2]", clicks.toString());
        // The callback runs at once, during the set call.
        PayManager.getInstance().setvivoPrivilegeGame(() -> clicks.add("privilege"));
        assertEquals("[exit, aisle1, aisle2, privilege]", clicks.toString());

        ApproveDialog approve = new ApproveDialog(activity, com.libPay.manager.R.style.wb_PayDialog);
        approve.show();
        approve.findViewById(brilavan.libPay.common.R.id.approve_ok).performClick();
        assertFalse(approve.isShowing());
        // Confirming stores the health flag and logs the close event last.
        assertTrue(PayManager.getInstance().getApplication().getSharedPreferences("healthFlag", 0).getBoolean("isHealthFlag", false));
        assertEquals("app_frealname_authed_close", UmengNative.events.get(UmengNative.events.size() - 1).id);
    }

    @Test
    public void discountDialogOfAHostWithoutItsLayoutOpensEmpty() throws Exception {
        Activity activity = boot();
        // Reports a package that lacks these resources, so lookups by name find nothing. The
        // dialog must still open.
        DiscountDialog discount = new DiscountDialog(new android.content.ContextWrapper(activity) {
            @Override
            public String getPackageName() {
                return "host.without.layout";
            }
        });
        discount.setAisle1Listener(v -> { });
        discount.show();
        assertTrue(discount.isShowing());
        discount.dismiss();
    }

    @Test
    public void authDialogActivities() throws Exception {
        Activity host = boot();
        Class<?>[] types = {HuaweiAuthDialogActivity.class, MiAuthDialogActivity.class, VivoAuthDialogActivity.class};
        int[] confirms = {brilavan.libPay.common.R.id.huawei_auth_confirm, brilavan.libPay.common.R.id.mi_auth_confirm,
                brilavan.libPay.common.R.id.vivo_auth_confirm};
        for (int i = 0; i < types.length; i++) {
            // Each activity must be declared in the manifest.
            assertNotNull(host.getPackageManager().getActivityInfo(new ComponentName(host, types[i]), 0));
            @SuppressWarnings("unchecked")
            Activity dialog = Robolectric.buildActivity((Class<Activity>) types[i]).setup().get();
            // Back is ignored. Only the confirm button finishes.
            dialog.onBackPressed();
            assertFalse(dialog.isFinishing());
            dialog.findViewById(confirms[i]).performClick();
            assertTrue(dialog.isFinishing());
        }
    }

    @Test
    public void lifecycleReachesThePayModule() throws Exception {
        Activity activity = boot();
        assertTrue(ServiceRegistry.intentModule instanceof PayServiceImpl);
        LocalBillingPay.requests.clear();
        // Both calls must reach channel 10, which records them as "10:onActivityResult:7" and
        // "10:onNewIntent".
        shadowOf(activity).callOnActivityResult(7, Activity.RESULT_OK, null);
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(activity, new Intent("pay"));
        assertTrue(LocalBillingPay.requests.toString(), LocalBillingPay.requests.containsAll(
                java.util.Arrays.asList("10:onActivityResult:7", "10:onNewIntent")));
    }

    /**
     * Ids are looked up by name in the application package.
     */
    static int id(String name) {
        android.content.Context c = PayManager.getInstance().getApplication();
        return c.getResources().getIdentifier(name, "id", c.getPackageName());
    }
}
