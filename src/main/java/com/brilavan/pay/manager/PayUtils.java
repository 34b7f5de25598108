/*
 * Gathers static helpers used around payments: a device identifier, an order conversion, a thread
 * check, a config switch, request signing and a version number read from assets. None of the
 * methods keeps state; each one works only from its arguments, Utils, VigameConfig or the app's
 * assets.
 */
package com.brilavan.pay.manager;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.brilavan.core.common.utils.Logger;
import com.brilavan.core.common.utils.UrlHasher;
import com.brilavan.core.kinetic.common.param.Utils;
import com.brilavan.core.kinetic.adconfig.VigameConfig;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import base.pay.order.model.UnshippedOrder;

public class PayUtils {
    /**
     * 获取唯一id
     */
    public static String getDeviceId() {
        // Tries IMEI, OAID, Android ID and then UUID, returns the first that is not empty, and
        // returns an empty string if all of them are empty.
        String device_id = Utils.get_imei();
        if (!TextUtils.isEmpty(device_id)) {
            return device_id;
        }
        device_id = Utils.get_oaid();
        if (!TextUtils.isEmpty(device_id)) {
            return device_id;
        }
        device_id = Utils.get_androidid();
        if (!TextUtils.isEmpty(device_id)) {
            return device_id;
        }
        device_id = Utils.get_uuid();
        if (!TextUtils.isEmpty(device_id)) {
            return device_id;
        }
        return "";
    }

    /**
     * 获取订单实例
     */
    public static PayOrder convertOrder(UnshippedOrder fo) {
        // A null order gives null, so callers must check the result.
        if (fo == null)
            return null;
        PayOrder payOrder = new PayOrder();
        String strOrderFId = fo.getPayId();
        String strOrderStatus = fo.getTradeState();
        String strOrderStartTime = fo.getExpireTime();
        payOrder.setOrderId(fo.getOrderId());
        // Empty strings become 0, and a non-numeric string makes Integer.valueOf throw.
        payOrder.setFeeId(TextUtils.isEmpty(strOrderFId) ? 0 : Integer.valueOf(strOrderFId));
        payOrder.setOrderStatus(TextUtils.isEmpty(strOrderStatus) ? 0 : Integer.valueOf(strOrderStatus));
        payOrder.setUserData(fo.getPayDesc());
        // The expire time is stored as the start time, with -1 when it is empty.
        payOrder.setStartTime(TextUtils.isEmpty(strOrderStartTime) ? -1 : Integer.valueOf(strOrderStartTime));
        // Every converted order is marked as successful with result 0.
        payOrder.setReason("支付成功");
        payOrder.setPayResult(0);
        return payOrder;
    }

    public static boolean isMainThread() {
        // Compares thread ids, so the result is true only on the thread of the main looper.
        return Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId();
    }

    /**
     * 是否自动消耗
     */
    public static boolean isAutoConsume() {
        String autoConsume = VigameConfig.getInstance().getConfigValue("AutoConsume");
        Logger.debug("pay-utils","autoConsume ==> "+autoConsume);
        // A missing or empty setting counts as true, and a case-insensitive "true" also counts as
        // true. Any other value gives false.
        if(TextUtils.isEmpty(autoConsume)){
            return true;
        }else if(TextUtils.equals("true", autoConsume.toLowerCase())){
            return true;
        }
        return false;
    }

    /**
     * 生成签名
     */
    public static String generateSign(HashMap<String, String> result) {
        StringBuffer sb = new StringBuffer();
        // The TreeMap sorts the keys in ascending order. Empty values and the "sign" key are
        // skipped. For example, {b=2, a=1, sign=x, c=""} gives "a=1&b=2&key=<appkey>" before
        // hashing.
        Map<String, String> sm = new TreeMap<>(result);
        for (Map.Entry<String, String> entry : sm.entrySet()) {
            if (entry.getValue() != null && entry.getValue().length() > 0)
                if (!"sign".equals(entry.getKey())) {
                    sb.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
                }
        }
        //将key参数置于查询字符串的尾部
        sb.append("key=").append(Utils.get_appkey());
        // The hash is returned in upper case.
        return UrlHasher.hash(sb.toString()).toUpperCase();
    }

    public static int getVersionCode(Context ctx) {
        // Reads bin/version.txt from the app's assets.
        String assetsVersionPath = "bin" + File.separator + "version.txt";
        InputStream is = null;
        String version = null;
        try {
            is = ctx.getAssets().open(assetsVersionPath);
            // available() is used as the file size, so the whole file is read in one call.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            version = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            //没有该文件
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        Logger.debug("pay-utils", "versionStr = " + version);
        Integer valueOf = 0;
        if (!TextUtils.isEmpty(version)) {
            // Dots are removed before parsing, so "1.0.5\n" becomes 105. A missing file gives 0,
            // and any other non-digit content makes the parse throw.
            valueOf = Integer.valueOf(version.replace(".", "").trim());
            Logger.debug("pay-utils", "valueOf = " + valueOf);
        }
        return valueOf;
    }
}
