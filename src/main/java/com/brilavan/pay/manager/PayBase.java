/*
 * Base class for one payment channel. Subclasses supply the pay type, the fee file name, init and
 * pay. The base loads fee data, tracks init state and routes every finished PayOrder through
 * limiter recording, success bookkeeping, PayManager and an optional listener. initFeeInfo also
 * registers a listener with PayOrderManager that forwards replenish results to PayManager. After
 * some successful payments it records the order id under a named list and can schedule a delayed
 * consume retry, whose callback clears that record. The lifecycle hooks do nothing here, so
 * subclasses override only what they need.
 */
package com.brilavan.pay.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.brilavan.core.common.ui.ToastUtils;
import com.brilavan.core.common.utils.ExecutorUtils;
import com.brilavan.core.common.utils.Logger;
import com.brilavan.core.common.utils.MainThreadPoster;
import com.brilavan.core.kinetic.manager.CoreManager;

import base.pay.order.model.PayResult;
import base.pay.order.model.UnshippedOrder;

/* 支付分支基类 */
public abstract class PayBase {
    protected FeeInfo mFeeInfo = null; // 计费信息
    protected boolean mIsInited = false; // 初始化成功标记
    /**
     * Set only by onInitFinish. Unlike the protected mIsInited, subclasses cannot set it directly.
     */
    private boolean initFinished = false;
    protected PayLimiter mPayAgentRecord = null; // 支付记录
    private OnPayFinishListener onPayFinishListener;
    /**
     * Registered with PayOrderManager each time initFeeInfo(Context, String) runs with a non-null
     * context.
     */
    private volatile PayOrderManager.PayResultListener orderListener = new PayOrderManager.PayResultListener() {
        @Override
        public void onResult(PayResult replenishInfo, UnshippedOrder status) {
            PayManager.getInstance().onReplenishResult(replenishInfo, status);
        }
    };

    /**
     * 设置支付回调
     */
    public void setOnBasePayFinish(OnPayFinishListener listener) {
        onPayFinishListener = listener;
    }

    /**
     * 获得支付回调
     */
    public OnPayFinishListener getOnBasePayFinish() {
        return this.onPayFinishListener;
    }

    /**
     * 获取支付类型
     */
    public abstract int getPayType();

    /**
     * 获取计费配置文件名
     */
    public abstract String getFeeInfoFileName();

    /**
     * 获取计费信息
     */
    public FeeInfo getFeeInfo() {
        return mFeeInfo;
    }

    /**
     * 获取支付属性
     */
    public abstract int getPayAttribute();

    /**
     * 是否支持登录
     */
    public boolean isSupportLogin() {
        return false;
    }

    /**
     * 获取市场包名
     */
    public String getMarketPackage() {
        return "";
    }

    /**
     * 上报游戏数据
     */
    public void reportUserGameInfo(String roleId, String roleName, int roleLevel,
                                   String zoneID, String zoneName, String profession, int vipLevel,
                                   int gold, String guild) {
    }

    /**
     * 获取配置信息字符串
     */
    public String getFeeInfoString() {
        // mFeeInfo stays null until initFeeInfo runs, so calling this earlier throws
        // NullPointerException.
        return mFeeInfo.getInfoString();
    }

    /**
     * 展示提示信息
     */
    public void showText(final String text) {
        // Posting to the main thread lets showText be called from any thread.
        MainThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.show(CoreManager.instance().getContext(), text);
            }
        });
    }

    /**
     * 计费信息是否存在
     */
    public boolean haveFeeItem(int id) {
        // Returns false both when fee data is not loaded yet and when no item has this id.
        if (mFeeInfo != null) {
            if (mFeeInfo.getFeeItem(id) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * 计费信息是否存在
     */
    public boolean haveFeeItem(int index, int id) {
        if (mFeeInfo != null) {
            if (mFeeInfo.getFeeItemByIndex(index, id) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * 计费初始化信息
     */
    protected boolean initFeeInfo(Context context) {
        String feeInfoFileName = getFeeInfoFileName();
        return initFeeInfo(context, feeInfoFileName);
    }

    /**
     * 是否已初始化
     */
    public boolean isInited() {
        return mIsInited;
    }

    public boolean isInitFinished() {
        return this.initFinished;
    }

    /**
     * 初始化
     */
    public abstract boolean init(Context context);

    /**
     * Subclasses call this when their init succeeds. Both flags are set before PayManager is
     * notified, so PayManager already sees this channel as initialized.
     */
    public void onInitFinish() {
        mIsInited = true;
        initFinished = true;
        PayManager.getInstance().onChannelInited(this);
    }

    /**
     * 支付接口
     */
    public abstract void pay(final Activity activity, PayOrder payOrder);

    public interface OnPayFinishListener {
        public void onPayFinish(PayOrder result);
    }

    /**
     * Order matters: limiter record, then success bookkeeping, then PayManager, then the channel
     * listener, which runs last.
     */
    public void onPayFinish(PayOrder payOrder) {
        if (mPayAgentRecord != null) {
            mPayAgentRecord.onPayResult(payOrder);
        }

        String orderId = payOrder.getOrderId();
        int feeId = payOrder.getPayType();
        Logger.info("pay-base", "payType = " + feeId);
        int payResult = payOrder.getPayResult();
        // Only result 0 triggers record keeping and consume. Any other result still reaches
        // PayManager and the listener.
        if (payResult == 0) {
            handlePaySuccess(orderId, feeId);
        }

        PayManager.getInstance().onPayFinish(payOrder);
        if (onPayFinishListener != null) {
            onPayFinishListener.onPayFinish(payOrder);
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    public void onResume(Activity activity) {

    }

    public void onRestart(Activity activity) {

    }

    public void onStart(Activity activity) {

    }

    public void onStop(Activity activity) {

    }

    public void onDestroy(Activity activity) {

    }

    public void onPause(Activity activity) {

    }

    /**
     * A null context returns false without touching mFeeInfo or the listener. Otherwise mFeeInfo
     * is replaced on every call and true is returned.
     */
    protected boolean initFeeInfo(Context context, String fileName) {
        if (context == null) {
            return false;
        }

        PayOrderManager.getInstance().setPayResultListener(orderListener);
        mFeeInfo = new FeeInfo();
        mFeeInfo.load(context, fileName);
        mFeeInfo.init();

        return true;
    }

    public void onNewIntent(Intent intent) {

    }

    private void handlePaySuccess(String orderId, int feeId) {
        // In this mode no order is recorded and no consume is scheduled.
        if (PayOrderManager.getInstance().isNewUnityVersion()) {
            return;
        }

        // 按支付类型记录支付成功的订单
        if (feeId == 10 || feeId == 11) {
            PayOrderManager.getInstance().appendOrderRecord("orders_paysuccess_before_replenish", orderId);
        } else if (feeId == 104 || feeId == 106 || feeId == 107) {
            PayOrderManager.getInstance().appendOrderRecord("orders_paysuccess_not_consume", orderId);
        }

        // If order "A" is already in the after-replenish list, it is removed and no consume retry
        // is scheduled for it.
        if (PayOrderManager.getInstance().isRecorded("orders_paysuccess_after_replenish", orderId)) {
            PayOrderManager.getInstance().removeRecordedOrder("orders_paysuccess_after_replenish", orderId);
            return;
        }

        if (!PayUtils.isAutoConsume()) {
            return;
        }

        // The retry starts 2000 ms later through MainThreadPoster. The task then hands the work to
        // retryConsumeInBackground.
        MainThreadPoster.postDelayed(new PayOrderTask(this, orderId), 2000L);
    }

    /**
     * Carries the order id into the retry. ConsumeCheckCallback reads it back through task.orderId
     * to clear records.
     */
    class PayOrderTask implements Runnable {
        String orderId;

        public PayOrderTask(PayBase base, String orderId) {
            this.orderId = orderId;
        }

        @Override
        public void run() {
            PayOrderManager.getInstance().retryConsumeInBackground(orderId, new ConsumeCheckCallback(this));
        }
    }
}
