package com.brilavan.pay.manager;

import order.sdk.replenish.bean.ReplenishInfo;
import order.sdk.replenish.bean.ReplenishStatus;
import order.sdk.replenish.callback.ReplenishCallback;

/**
 * Handles the result of the delayed consume check for one order.
 */
class ConsumeCheckCallback implements ReplenishCallback {

    final PayBase.PayOrderTask task;

    ConsumeCheckCallback(PayBase.PayOrderTask task) {
        this.task = task;
    }

    @Override
    public void onResult(ReplenishInfo replenishInfo, ReplenishStatus result) {
        // Only a non-null, successful result changes records. The order is moved out of the
        // not-consumed list, and its content is saved against its id. Failures leave the records
        // as they were.
        if (replenishInfo != null && replenishInfo.isSuccess()) {
            PayOrderManager.getInstance().removeRecordedOrder("orders_paysuccess_not_consume", task.orderId);
            PayOrderManager.getInstance().saveBeforeReplenish(replenishInfo.getContent(), task.orderId);
        }
    }
}
