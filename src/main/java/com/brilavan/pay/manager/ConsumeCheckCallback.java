/*
 * Receives the result of a background consume retry started by PayBase.PayOrderTask. On success it
 * removes that task's order id from the not-consumed record. It then saves the replenish order id
 * together with the task's order id.
 */
package com.brilavan.pay.manager;

import base.pay.order.callback.OrderResultCallback;
import base.pay.order.model.PayResult;
import base.pay.order.model.UnshippedOrder;

class ConsumeCheckCallback implements OrderResultCallback {

    final PayBase.PayOrderTask task;

    ConsumeCheckCallback(PayBase.PayOrderTask task) {
        this.task = task;
    }

    @Override
    public void onResult(PayResult replenishInfo, UnshippedOrder result) {
        // A null or failed result leaves the not-consumed record as it was.
        if (replenishInfo != null && replenishInfo.isSuccess()) {
            PayOrderManager.getInstance().removeRecordedOrder("orders_paysuccess_not_consume", task.orderId);
            PayOrderManager.getInstance().saveBeforeReplenish(replenishInfo.getOrderId(), task.orderId);
        }
    }
}
