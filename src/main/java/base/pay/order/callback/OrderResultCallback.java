package base.pay.order.callback;

import base.pay.order.model.PayResult;
import base.pay.order.model.UnshippedOrder;

/**
 * Told the result of consuming one order.
 */
public interface OrderResultCallback {
    /**
     * Gets the pay server's result together with the order it was for.
     */
    void onResult(PayResult payResult, UnshippedOrder order);
}
