// Stand-in for a billing channel (the channel's pay SDK with its pay agent, a PayBase): it answers
// every order unpaid unless a test's own call has set its pay type paid. No network, no UI.
package local.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.brilavan.pay.manager.PayBase;
import com.brilavan.pay.manager.PayOrder;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Billing channel of pay type 10, set up at start. Each order it is asked to pay is recorded
 * ("payType:orderId") and answered later on the main thread, as a billing screen does: result 0
 * if its pay type was set paid by then, else 1 (unpaid). Activity results and new intents it is
 * handed are recorded too.
 */
public class LocalBillingPay extends PayBase {
    private static final Set<Integer> paidTypes = new CopyOnWriteArraySet<>();
    public static final List<String> requests = new CopyOnWriteArrayList<>();

    /** Only a test calls this: the channel of that pay type then answers paid (or unpaid again). */
    public static void setPaid(int payType, boolean paid) {
        if (paid) {
            paidTypes.add(payType);
        } else {
            paidTypes.remove(payType);
        }
    }

    @Override
    public int getPayType() {
        return 10;
    }

    @Override
    public String getFeeInfoFileName() {
        return "LocalBillingFee.json";
    }

    @Override
    public int getPayAttribute() {
        return 0;
    }

    @Override
    public boolean init(Context context) {
        if (!initFeeInfo(context)) {
            return false;
        }
        onInitFinish();
        return true;
    }

    @Override
    public void pay(Activity activity, final PayOrder payOrder) {
        requests.add(getPayType() + ":" + payOrder.getOrderId());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                boolean paid = paidTypes.contains(getPayType());
                payOrder.setPayResult(paid ? 0 : 1);
                payOrder.setReason(paid ? "paid" : "unpaid");
                onPayFinish(payOrder);
            }
        });
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        requests.add(getPayType() + ":onActivityResult:" + requestCode);
    }

    @Override
    public void onNewIntent(Intent intent) {
        requests.add(getPayType() + ":onNewIntent");
    }
}
