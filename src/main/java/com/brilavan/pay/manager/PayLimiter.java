/*
 * Enforces age-based payment limits and keeps running totals of amounts paid, where the amounts
 * are integers divided by 100 for display. initPrefs must run first, because the methods that read
 * or write prefs would otherwise hit a null reference. Before a payment, checkPayLimit decides
 * whether to block it and shows a dialog with the reason. After a payment, onPayResult clears the
 * monthly total if the month has changed. On success it also adds the price locally and to a
 * PayRecordService if one is registered, and that service's monthly figure then replaces the local
 * one.
 */
package com.brilavan.pay.manager;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.libPay.manager.R;
import com.brilavan.core.common.module.ServiceRegistry;
import com.brilavan.core.common.service.api.PayRecordService;
import com.brilavan.core.common.utils.DeviceUtils;
import com.brilavan.core.common.utils.ExecutorUtils;
import com.brilavan.core.common.utils.Logger;
import com.brilavan.core.common.utils.PrefsManager;
import com.brilavan.core.kinetic.adconfig.VigameConfig;
import com.brilavan.core.kinetic.jni.MmChnlManager;
import com.brilavan.core.kinetic.manager.CoreManager;

import java.util.Calendar;

/**
 * 付费限额监控类
 */
public class PayLimiter {
    private SharedPreferences prefs = null;

    /**
     * Cached once it has been read as something other than -1; a stored -1 is read again on each
     * check.
     */
    private int userAge = -1;//用户年龄, -1表示未知
    private int monthPrice = 0;//当月总价(分)

    /**
     * Builds and shows a cancelable message box with msg inside a runnable passed to
     * ExecutorUtils. The caller does not wait for the dialog.
     */
    private void showDialog(String msg) {
        ExecutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                final Dialog mDialog = new Dialog(CoreManager.instance().getContext(), R.style.wb_PayDialog);
                mDialog.setCancelable(true);
                mDialog.setCanceledOnTouchOutside(false);
                Window _window = mDialog.getWindow();
                if (_window != null) {
                    _window.setBackgroundDrawable(null);
                    WindowManager.LayoutParams _wl = _window.getAttributes();
                    if (_wl != null) {
                        _wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        _wl.width = WindowManager.LayoutParams.WRAP_CONTENT;
                        _wl.gravity = Gravity.CENTER;
                    }
                    _window.setAttributes(_wl);
                }
                android.widget.LinearLayout dialogLayout = (android.widget.LinearLayout) LayoutInflater.from(CoreManager.instance().getContext()).inflate(R.layout.wb_pay_dialog_selection, null);

                TextView tvContent = (TextView) dialogLayout.findViewById(R.id.tv_content);
                TextView tvOk = (TextView) dialogLayout.findViewById(R.id.tv_OK);
                int width = DeviceUtils.getScreenSize(CoreManager.instance().getContext()).getWidth();
                // The dialog is four fifths of the screen width, for example 864px on a screen
                // 1080px wide.
                mDialog.setContentView(dialogLayout, new android.widget.LinearLayout.LayoutParams(width * 4 / 5, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT));

                tvOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialog.cancel();
                    }
                });

                tvContent.setText(msg);
                mDialog.show();
            }
        });
    }

    /**
     * 若月份改变:清除月支付总额
     */
    void resetMonthPriceIfNeeded() {
        Calendar cal = Calendar.getInstance();
        long currMillis = System.currentTimeMillis();
        cal.setTimeInMillis(currMillis);
        int currMonth = cal.get(Calendar.MONTH);// 0-11

        // When no payment has been recorded yet, the default is the current time, so both months
        // match and nothing is reset.
        long lastMillis = prefs.getLong("LastPayMillis", currMillis);
        cal.setTimeInMillis(lastMillis);
        int lastMonth = cal.get(Calendar.MONTH);

        // Only the month field is compared, as a number from 0 to 11.
        if (currMonth != lastMonth) {
            // LastPayMillis is not updated here; it changes only after a successful payment in
            // onPayResult.
            prefs.edit().putInt("Price_Month", 0).apply();
            this.monthPrice = 0;
        }
    }

    public int getTotalPrice() {
        return prefs.getInt("Price_All", 0);
    }

    public int getMonthPrice() {
        return this.monthPrice;
    }

    /**
     * The preferences file is named after pkgName. The stored monthly total is loaded first and
     * then cleared if the last payment was in another month.
     */
    public void initPrefs(String pkgName) {
        prefs = PayManager.getInstance().getApplication().getApplicationContext().getSharedPreferences(pkgName, Context.MODE_PRIVATE);

        this.monthPrice = prefs.getInt("Price_Month", 0);
        resetMonthPriceIfNeeded();
    }

    /**
     * 检查是否满足付费限额前提条件
     *
     * @param price 当前支付金额
     * @return 是否限制
     */
    public boolean checkPayLimit(int price) {
        String payLimit = MmChnlManager.nativeGetValue("PayLimit");
        if (payLimit == null || payLimit.equalsIgnoreCase("false")) {
            if (!VigameConfig.getInstance().isCopyright()) {
                return false;
            }
        }
        int over = 0;
        //根据服务的信息重置monthPrice
        try {
            // A registered service's monthly total overrides the local one. Any error it throws is
            // ignored, and the local value is kept.
            PayRecordService payRecordService = ServiceRegistry.payRecordService;
            if (payRecordService != null) {
                monthPrice = payRecordService.getMonthPrice();
            }
        } catch (Throwable e) {
        }
        if (userAge == -1) {
            // The plain key is used when it holds a value, and the prefixed key otherwise, with
            // "-1" as the default. A non-numeric stored value makes parseInt throw out of this
            // method.
            String ageMsg = PrefsManager.getString(TextUtils.isEmpty(PrefsManager.getString("antiaddiction_userAge", "")) ? "dn_antiaddiction_userAge" : "antiaddiction_userAge", "-1");
            userAge = Integer.parseInt(ageMsg);
        }

        Logger.info("Pay", "monthPrice:" + monthPrice + ",userAge:" + userAge);
        //未知
        String dialogMsg = "";
        // Unknown age, or any age below 8, blocks the payment whatever the price.
        if (userAge < 0) {
            dialogMsg = "根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》，不可向未实名认证玩家提供付费服务";
            showDialog(dialogMsg);
            return true;
        }
        //小于8岁不能付费
        else if (userAge < 8) {
            dialogMsg = "根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》，不可向8岁以下玩家提供付费服务";
            showDialog(dialogMsg);
            return true;
        }
        //8至16岁（单次付费不能超过50元，单月不能超过200元）
        else if (userAge < 16) {
            // Example: monthPrice 18000 and price 3000 give 21000, which is over 20000. The
            // payment is blocked, and over = 2000 is shown as 20.0.
            if (price > 5000 || monthPrice + price > 20000) {
                over = 20000 - monthPrice;
                if (over < 0) {
                    over = 0;
                }
                dialogMsg = "根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》，8到16岁玩家单次付费不能超过50元，单月不能超过200元。当月剩余可付费金额" + ((float) over / 100) + "元";
                showDialog(dialogMsg);
                return true;
            }
        }
        //16到18岁（单次不能超过100元，单月不能超过400元）
        else if (userAge < 18) {
            // A single price above 10000 is blocked even when the month still has room.
            if (price > 10000 || monthPrice + price > 40000) {
                over = 40000 - monthPrice;
                if (over < 0) {
                    over = 0;
                }
                dialogMsg = "根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》，16到18岁玩家单次付费金额不能超过100元，单月不能超过400元。当月剩余可付费金额" + ((float) over / 100) + "元";
                showDialog(dialogMsg);
                return true;
            }
        }
        // Reached for age 18 and over, and for minors who are under both limits.
        return false;
    }

    public void onPayResult(PayOrder osr) {
        resetMonthPriceIfNeeded();

        // 0 marks success, which is the value convertOrder sets.
        if (osr.getPayResult() == 0) {
            this.addPrice(osr.getPayPrice());

            prefs.edit().putLong("LastPayMillis", System.currentTimeMillis()).apply();
            try {
                PayRecordService payRecordService = ServiceRegistry.payRecordService;
                if (payRecordService != null) {
                    payRecordService.addPrice(osr.getPayPrice());
                    // After the service records the price, its monthly figure replaces the local
                    // sum computed just above.
                    monthPrice = ServiceRegistry.payRecordService.getMonthPrice();
                }
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Price_All is read before it is written, so it grows by exactly price. The two totals are
     * saved in separate edits.
     */
    public void addPrice(int price) {
        this.monthPrice += price;
        prefs.edit().putInt("Price_Month", getMonthPrice()).apply();
        prefs.edit().putInt("Price_All", getTotalPrice() + price).apply();
    }
}
