/*
 * Recovers orders that were paid but not yet delivered. It POSTs a signed request to fetch the
 * list of such orders, then either consumes each order by id with a second signed POST or hands it
 * to PayManager, and reports each outcome through callbacks. The version code read in init picks
 * the path: 205 and above sends orders to PayManager.onInventoryFinish without consuming them,
 * while older versions consume them on a worker thread, and only when PayUtils.isAutoConsume() is
 * true. Order ids are tracked in two places: in preferences as '#'-terminated strings under a
 * caller-given key, and in the in-memory orderStates map. Each addPendingReplenish call lets one
 * later onResumeCheck schedule a check.
 */
package com.brilavan.pay.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.brilavan.core.common.utils.MainThreadPoster;
import com.brilavan.core.common.http.HttpClientManager;
import com.brilavan.core.common.http.HttpResponse;
import com.brilavan.core.common.utils.Logger;
import com.brilavan.core.common.utils.PrefsManager;
import com.brilavan.core.common.utils.UrlUtils;
import com.brilavan.core.kinetic.adconfig.VigameConfig;
import com.brilavan.core.kinetic.common.param.Utils;

import base.pay.order.model.PayResult;
import base.pay.order.model.UnshippedOrder;
import base.pay.order.callback.OrderResultCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayOrderManager {

    /**
     * Read by scheduleReplenish as the order id passed to isOrderFinished, so a finished order
     * skips the resume-time replenish.
     */
    private String payParams;
    /**
     * Volatile because setPayResultListener writes it on the caller's thread while startReplenish
     * reads it on a worker thread; it is notified only when startReplenish was given a null
     * callback.
     */
    private volatile PayResultListener listener;
    /**
     * onResume 时待执行的补单检测次数，调用 {@link #addPendingReplenish()} 增加一次
     */
    private int pendingReplenishCount = 0;
    /**
     * Version code from init; it stays 0 until init runs, so isNewUnityVersion is false and the
     * older consume path applies until then.
     */
    private int unityVersion = 0;
    /**
     * Maps order id to a state number: 2 makes isOrderFinished true, and replenishListener writes
     * 5 after a successful replenish. It is a concurrent map because worker threads write it while
     * main-thread runnables read it.
     */
    private volatile ConcurrentHashMap<String, Integer> orderStates = new ConcurrentHashMap<>();

    /**
     * The holder class is loaded on the first call, so the single instance is created once, when
     * getInstance is first used.
     */
    public static PayOrderManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Blocks on the HTTP POST, so callers in this class run it on new threads. It returns null for
     * a null response, a non-200 HTTP status or an empty body, and otherwise returns
     * parseUnshippedOrders' result, which is also null when there are no orders. Callers therefore
     * check for null and for size zero.
     */
    public List<UnshippedOrder> fetchUnshippedOrders() {
        String encode = buildUnshippedQuery();
        // The whole query travels as one URL-encoded JSON value in the "value" parameter, and the
        // POST body is empty; if building the query threw, the URL ends in "?value=".
        String url = new StringBuilder(Utils.getHostUrl("p", "/pay/order/v2/shipped")).append("?value=").append(encode).toString();
        Logger.log("pay-manager", "unshiped order url = " + url);
        HttpResponse httpResponse = HttpClientManager.getInstance().postString(url, "");
        if (httpResponse == null)
            return null;

        int code = httpResponse.getCode();
        Logger.log("pay-manager", "unshiped  response = " + httpResponse.toString());

        if (code != 200) {
            return null;
        }
        String body = httpResponse.getBody();
        Logger.log("pay-manager", "unshiped  response body = " + body);
        if (TextUtils.isEmpty(body)) {
            Logger.log("pay-manager", "unshiped body empty");
            return null;
        }

        return parseUnshippedOrders(body.toString());
    }

    /**
     * The signature is computed over appid, deviceId and the timestamp before "sign" is added to
     * the JSON, so it is not part of its own input; the timestamp is in whole seconds, e.g.
     * 12345678 ms becomes "12345".
     */
    private String buildUnshippedQuery() {
        try {
            HashMap<String, String> param = new HashMap<>();
            param.put("appid", Utils.get_appid());
            param.put("deviceId", PayUtils.getDeviceId());
            param.put("timestamp", "" + (System.currentTimeMillis() / 1000));
            String sign = PayUtils.generateSign(param);
            JSONObject search = new JSONObject(param);
            search.put("sign", sign);
            String encode = UrlUtils.encode(search.toString());
            Logger.log("pay-manager", "unshipped encode = " + encode);
            return encode;
        } catch (Exception e) {
            Logger.log("pay-manager", "unshipped error = " + e.toString());
            return "";
        }
    }

    /**
     * Same signing scheme as buildUnshippedQuery, with the order id sent as transactionId in place
     * of deviceId.
     */
    private String buildConsumeQuery(String orderId) {
        try {
            HashMap<String, String> param = new HashMap<>();
            param.put("appid", Utils.get_appid());
            param.put("transactionId", orderId);
            param.put("timestamp", "" + (System.currentTimeMillis() / 1000));
            String sign = PayUtils.generateSign(param);
            JSONObject body = new JSONObject(param);
            body.put("sign", sign);
            String encode = UrlUtils.encode(body.toString());
            Logger.log("pay-manager", "consume encode = " + encode);
            return encode;
        } catch (Exception e) {
            Logger.log("pay-manager", "consume error = " + e.toString());
            return "";
        }
    }

    /**
     * Expects {"code":200,"list":[...]}. A missing "code" or "list" throws a JSONException and the
     * method returns null, as does an element that lacks any of its seven string fields, so one
     * bad element discards the whole list.
     */
    private List<UnshippedOrder> parseUnshippedOrders(String responseBody) {
        if (TextUtils.isEmpty(responseBody)) {
            return null;
        }

        try {
            JSONObject resp = new JSONObject(responseBody);
            int code = resp.getInt("code");
            // Here the body code is read as an int, while consumeOrder reads its body code as a
            // string.
            if (code != 200) {
                return null;
            }

            JSONArray orders = resp.getJSONArray("list");
            if (orders == null || orders.length() == 0) {
                Logger.log("pay-manager", "无未发货订单");
                return null;
            }

            List<UnshippedOrder> result = new ArrayList<>();
            for (int i = 0; i < orders.length(); i++) {
                UnshippedOrder order = new UnshippedOrder();
                order.setOrderId(orders.getJSONObject(i).getString("orderid"));
                order.setExpireTime(orders.getJSONObject(i).getString("expireTime"));
                order.setTradeState(orders.getJSONObject(i).getString("tradeState"));
                order.setPayDesc(orders.getJSONObject(i).getString("payDesc"));
                order.setPayId(orders.getJSONObject(i).getString("payId"));
                order.setPayPrice(orders.getJSONObject(i).getString("payPrice"));
                order.setPayType(orders.getJSONObject(i).getString("payType"));
                result.add(order);
            }
            Logger.log("pay-manager", "未发货订单列表：\n" + result.toString());
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 恢复未完成订单列表
     */
    private void replenishOrders(final OrderResultCallback callback) {
        //进行补单
        startReplenish(callback);
    }

    /**
     * 进行补单操作
     */
    private void startReplenish(final OrderResultCallback callback) {
        // Runs consumeUnshippedOrders on a new thread, so every result arrives on that thread. A
        // non-null callback gets each result unchanged. With a null callback, as from doReplenish,
        // an id recorded under "orders_paysuccess_not_consume" has its record removed and the
        // listener is skipped; any other id goes to the listener.
        Logger.log("pay-manager", "发起补单 ===> ");
        Thread task = new Thread(new Runnable() {
            @Override
            public void run() {
                consumeUnshippedOrders(new OrderResultCallback() {
                    @Override
                    public void onResult(PayResult payResult, UnshippedOrder order) {
                        if (payResult != null)
                            Logger.log("pay-manager", "补单、消耗结果 ===> " + payResult.toString());

                        if (callback != null) {
                            callback.onResult(payResult, order);
                        } else {
                            // Failure results from consumeOrder carry no order id, so the id falls
                            // back to the one on the order.
                            String orderIdUnship = payResult.getOrderId();
                            if (TextUtils.isEmpty(orderIdUnship)) {
                                orderIdUnship = order.getOrderId();
                            }
                            // isRecorded matches when the id appears anywhere in the stored
                            // '#'-joined string.
                            if (isRecorded("orders_paysuccess_not_consume", orderIdUnship)) {
                                Logger.log("pay-manager", "already return paysuccess, launch consume no return");
                                removeRecordedOrder("orders_paysuccess_not_consume", orderIdUnship);
                            } else if (listener != null) {
                                listener.onResult(payResult, order);
                            }
                        }
                    }
                });
            }
        });
        task.start();
    }

    /**
     * Blocking. A first pass consumes each order in list order, reports each success at once with
     * its id and message set, and queues each failure. Up to ten retry rounds follow with no pause
     * between them. Example: for orders A, B and C where B fails, then succeeds in round 2, B's
     * callback fires after round 2 and the loop breaks at the next emptiness check.
     */
    private void consumeUnshippedOrders(OrderResultCallback callback) {
        Logger.log("pay-manager", "是否在主线程补单 ==> " + (PayUtils.isMainThread() ? "是" : "否"));
        List<UnshippedOrder> unshippedOrders = fetchUnshippedOrders();
        if (unshippedOrders == null || unshippedOrders.size() == 0) {
            Logger.log("pay-manager", "无补单信息，无需补单");
            return;
        }

        // Keeps each order object so a retry success can pass the same order to the callback; a
        // duplicate id keeps the later item.
        HashMap<String, UnshippedOrder> unshipped = new HashMap<>();
        // The copy-on-write list lets the retry loop remove ids while iterating, because each
        // for-each walks a snapshot and does not throw ConcurrentModificationException.
        CopyOnWriteArrayList<String> consumeFailOrders = new CopyOnWriteArrayList<>();
        for (UnshippedOrder item : unshippedOrders) {
            String tmpOrderId = item.getOrderId();
            Logger.log("pay-manager", "begin consume tmpOrderId ===> " + tmpOrderId);
            //要求消耗的订单信息
            unshipped.put(tmpOrderId, item);
            PayResult result = consumeOrder(tmpOrderId);
            if (result != null && result.isSuccess()) {
                Logger.log("pay-manager", "consumePayOrderInternal 补单消耗成功，通知发货");
                if (callback != null) {
                    result.setOrderId(tmpOrderId);
                    result.setMessage("补单消耗成功");
                    callback.onResult(result, item);
                }
            } else {
                Logger.log("pay-manager", "consumePayOrderInternal 补单消耗失败，加入重新消耗列表");
                consumeFailOrders.add(tmpOrderId);
            }
        }

        /** 对消耗失败的列表进行重新消耗，最多十次 */
        int maxTimes = 10;
        while (maxTimes > 0) {
            if (consumeFailOrders.isEmpty()) {
                Logger.log("pay-manager", "consumeFailOrders 补单列表无待消耗订单");
                break;
            }

            for (String orderId : consumeFailOrders) {
                PayResult result = consumeOrder(orderId);
                if (result != null && result.isSuccess()) {
                    Logger.log("pay-manager", "consumeFailOrders 补单消耗成功，通知发货");
                    consumeFailOrders.remove(orderId);
                    if (callback != null) {
                        result.setOrderId(orderId);
                        result.setMessage("补单消耗成功");
                        callback.onResult(result, unshipped.get(orderId));
                    }
                }
            }
            maxTimes--;
            Logger.log("pay-manager", "consumeFailOrders maxTimes ==> " + maxTimes);
        }

        // Ids still failing after ten rounds are only logged and get no callback.
        if (!consumeFailOrders.isEmpty()) {
            for (String orderId : consumeFailOrders) {
                Logger.log("pay-manager", "consumeFailOrders 补单未消耗成功订单 ==> " + orderId);
            }
        }
    }

    /**
     * Path for new Unity versions: instead of consuming here, each unshipped order is converted
     * and handed to PayManager.onInventoryFinish.
     */
    private void replenishInBackground() {
        // Used when isNewUnityVersion is true. On a new thread it converts each fetched order with
        // PayUtils.convertOrder and passes it to PayManager.onInventoryFinish; it makes no consume
        // call and gives no callback here.
        Thread task = new Thread(new Runnable() {
            @Override
            public void run() {
                List<UnshippedOrder> unshippedOrders = fetchUnshippedOrders();
                if (unshippedOrders == null || unshippedOrders.size() == 0) {
                    Logger.log("pay-manager", "run - 无补单信息，无需补单");
                    return;
                }
                for (UnshippedOrder item : unshippedOrders) {
                    Logger.log("pay-manager", "run - " + item.getOrderId());
                    PayOrder payOrder = PayUtils.convertOrder(item);
                    PayManager.getInstance().onInventoryFinish(payOrder);
                }
            }
        });
        task.start();
    }

    /**
     * 消耗接口对未处理订单重新启动补单消耗检测
     */
    public void retryConsumeInBackground(final String orderId, final OrderResultCallback callback) {
        // Consumes once on a new thread and retries only when the result is a failure with code
        // 4021; any other failure goes straight to the callback. The callback always gets the
        // latest result, which is the first failure if every retry fails, plus a new
        // UnshippedOrder that carries only the order id.
        Thread task = new Thread(new Runnable() {
            @Override
            public void run() {
                CopyOnWriteArrayList<String> consumeFailOrders = new CopyOnWriteArrayList<>();
                PayResult result = consumeOrder(orderId);
                if (result != null && !result.isSuccess()) {
                    if (result.getCode() == 4021) {
                        Logger.log("pay-manager", "consumePayOrderInThread 补单消耗失败，加入重新消耗列表");
                        consumeFailOrders.add(orderId);
                    }
                }

                /**
                 * 最多重新消耗三次，间隔 2 秒
                 */
                if (consumeFailOrders.size() > 0) {
                    // Each round sleeps 2 s before retrying, so three failed rounds take about 6
                    // s: the counter goes 3, 2, 1 and stops at 0.
                    int maxLimitCnt = 3;
                    while (maxLimitCnt > 0 && !consumeFailOrders.isEmpty()) {
                        Logger.log("pay-manager", "consumePayOrderInThread maxLimitCnt " + maxLimitCnt);
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        for (String id : consumeFailOrders) {
                            PayResult payResult = consumeOrder(id);
                            if (payResult != null && payResult.isSuccess()) {
                                Logger.log("pay-manager", "consumeFailOrders 消耗成功");
                                consumeFailOrders.remove(id);
                                result = payResult;
                                // Setting the counter to 0 and then decrementing it to -1 ends the
                                // while loop, and break leaves the inner for.
                                maxLimitCnt = 0;
                                break;
                            }
                        }
                        maxLimitCnt--;
                    }
                }

                if (callback != null) {
                    UnshippedOrder order = new UnshippedOrder();
                    order.setOrderId(orderId);
                    callback.onResult(result, order);
                }
            }
        });
        task.start();
    }


    /**
     * Blocking, and it never returns null. Empty id, null response, non-200 HTTP status (code set
     * to that status), empty body and unparseable JSON each return an unsuccessful result with a
     * message. A body code of "200" gives success with the order id and code 200. Any other body
     * code gives its retMsg and that code, or -1 when the code is empty.
     */
    public PayResult consumeOrder(String orderId) {
        Logger.log("pay-manager", "是否在主线程消单 ==> " + (PayUtils.isMainThread() ? "是" : "否"));
        PayResult.Builder resultBuilder = new PayResult.Builder();
        if (TextUtils.isEmpty(orderId)) {
            resultBuilder.setMessage("订单ID不能为空");
            return resultBuilder.build();
        }
        String encode = buildConsumeQuery(orderId);
        String url = new StringBuilder(Utils.getHostUrl("p", "/pay/order/v2/consume")).append("?value=").append(encode).toString();
        Logger.log("pay-manager", "comsume order url = " + url);

        HttpResponse httpResponse = HttpClientManager.getInstance().postString(url, "");
        if (httpResponse == null) {
            resultBuilder.setMessage("网络异常");
            return resultBuilder.build();
        }
        Logger.log("pay-manager", "comsume response ==> " + httpResponse.toString());
        int code = httpResponse.getCode();
        if (code != 200) {
            resultBuilder.setMessage(httpResponse.getMessage());
            resultBuilder.setCode(code);
            return resultBuilder.build();
        }
        String body = httpResponse.getBody();
        if (TextUtils.isEmpty(body)) {
            Logger.log("pay-manager", "comsume body empty");
            resultBuilder.setMessage("无效请求");
            return resultBuilder.build();
        }
        Logger.log("pay-manager", "comsume body = " + body);
        try {
            JSONObject consumeResult = new JSONObject(body);
            // A body missing "code" or "retMsg" throws here and falls into the catch branch's
            // generic error result.
            String respCode = consumeResult.getString("code");
            String respMsg = consumeResult.getString("retMsg");

            // org.json's getString turns a numeric 200 into "200", so a string or a number code
            // both count as success.
            if (TextUtils.equals("200", respCode)) {
                resultBuilder = new PayResult.Builder();
                resultBuilder.setOrderId(orderId);
                resultBuilder.setCode(200);
                resultBuilder.setSuccess(true);
                return resultBuilder.build();
            }

            resultBuilder = new PayResult.Builder();
            resultBuilder.setMessage(respMsg);
            resultBuilder.setCode(TextUtils.isEmpty(respCode) ? -1 : Integer.valueOf(respCode));
            resultBuilder.setSuccess(false);
            return resultBuilder.build();
        } catch (JSONException e) {
            resultBuilder = new PayResult.Builder();
            resultBuilder.setMessage("请求返回错误");
            return resultBuilder.build();
        }
    }

    /**
     * When orderId is empty, the payParams argument is used as the key, and that entry is removed
     * from the "orders_paysuccess_before_replenish" record.
     */
    public void saveBeforeReplenish(String orderId, String payParams) {
        if (TextUtils.isEmpty(orderId)) {
            orderId = payParams;
        }
        removeRecordedOrder("orders_paysuccess_before_replenish", orderId);
    }

    /**
     * Appends the id and '#' to the string stored under the key "what", e.g. "" then A gives "A#",
     * then B gives "A#B#". It does not check for duplicates, so appending A twice gives "A#A#".
     */
    public void appendOrderRecord(String what, String orderId) {
        if (TextUtils.isEmpty(orderId)) {
            return;
        }
        String ordersRaw = PrefsManager.getString(what, "");
        StringBuilder builder = new StringBuilder(ordersRaw);
        final String mark = "#";
        builder.append(orderId).append(mark);
        PrefsManager.putString(what, builder.toString());
    }

    /**
     * Removes only the first occurrence of id plus '#', e.g. removing B from "A#B#" stores "A#",
     * and removing A from "A#A#" stores "A#".
     */
    public void removeRecordedOrder(String what, String orderId) {
        if (TextUtils.isEmpty(orderId)) {
            return;
        }
        String ordersRaw = PrefsManager.getString(what, "");
        if (TextUtils.isEmpty(ordersRaw)) {
            return;
        }
        final String mark = "#";
        String ordersPro = ordersRaw.replaceFirst(orderId + mark, "");
        PrefsManager.putString(what, ordersPro);
    }

    /**
     * Uses a plain substring test on the stored string, so the '#' separators are not part of the
     * match.
     */
    public boolean isRecorded(String what, String orderId) {
        if (TextUtils.isEmpty(orderId)) {
            return false;
        }
        String ordersRaw = PrefsManager.getString(what, "");
        if (TextUtils.isEmpty(ordersRaw)) {
            return false;
        }
        return ordersRaw.contains(orderId);
    }

    public void setPayResultListener(PayResultListener listener) {
        this.listener = listener;
    }

    protected void onResumeHook() {

    }

    /**
     * Each call with a positive count schedules one check and uses up one count; after two
     * addPendingReplenish calls, three resumes schedule only twice.
     */
    protected void onResumeCheck() {
        Logger.log("pay-manager", "mPayCnt = " + pendingReplenishCount);
        if (pendingReplenishCount > 0) {
            scheduleReplenish();
            pendingReplenishCount--;
        }
    }

    /**
     * Returns unless the pay type from PayManager is 10 or 11, and unless either the version is
     * new or auto-consume is on. Otherwise, after 2500 ms on the main looper, it replenishes
     * through replenishListener unless the payParams order already has state 2. That path runs
     * startReplenish's worker thread, even on a new version.
     */
    private void scheduleReplenish() {
        int payType2 = PayManager.getInstance().getPayType2();
        // 仅对微信渠道进行onresume补单检测
        if (11 != payType2 && 10 != payType2) {
            return;
        }
        if (!isNewUnityVersion() && !PayUtils.isAutoConsume()) {
            return;
        }
        // The runnable only checks state and starts a thread, so the network calls stay off the
        // main looper.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean isOrderFinished = isOrderFinished(getPayParams());
                Logger.log("pay-manager", "order onresume replenishmentPayOrder = " + isOrderFinished);
                if (isOrderFinished) {
                    Logger.log("pay-manager", "onresume supplement but already nomalry pay finish,so reture [wx]");
                } else {
                    PayOrderManager.getInstance().replenishOrders(replenishListener);
                }
            }
        }, 2500);
    }

    public String getPayParams() {
        return payParams;
    }

    /**
     * 增加一次 onResume 补单检测
     */
    public void addPendingReplenish() {
        // Not synchronized with onResumeCheck's decrement, so the count is only correct when both
        // are called on the same thread.
        pendingReplenishCount += 1;
    }

    /**
     * Records the version code first because isNewUnityVersion depends on it. On a new version it
     * returns without scheduling anything. Otherwise it runs doReplenish after a delay of 2000 ms,
     * or the "replenishmentDelay" config value when that parses as an integer: "3500" gives 3500
     * ms, while "abc" leaves 2000.
     */
    public void init(Context context) {
        unityVersion = PayUtils.getVersionCode(context);
        if (isNewUnityVersion()) {
            return;
        }
        /**
         * 延时执行补单
         */
        int delay = 2000;
        String value = VigameConfig.getInstance().getConfigValue("replenishmentDelay");
        if (!TextUtils.isEmpty(value)) {
            try {
                delay = Integer.valueOf(value);
            } catch (Exception e1) {
            }
        }
        Handler handler = MainThreadPoster.getHandler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                doReplenish();
            }
        }, delay);
    }

    /**
     * On the older path with auto-consume on, it passes a null callback, so results go through
     * startReplenish's record check and the listener. With auto-consume off, the older path does
     * nothing.
     */
    public void doReplenish() {
        if (isNewUnityVersion()) {
            replenishInBackground();
        } else {
            if (PayUtils.isAutoConsume()) {
                startReplenish(null);
            }
        }
    }

    /**
     * True only when the stored state is exactly 2; unknown ids and empty ids return false.
     */
    public boolean isOrderFinished(String orderId) {
        if (TextUtils.isEmpty(orderId)) {
            return false;
        }
        return orderStates != null && orderStates.containsKey(orderId) && orderStates.get(orderId) == 2;
    }

    /**
     * The threshold is inclusive: a version code of 204 is old and 205 is new. Every call also
     * writes a log line.
     */
    public boolean isNewUnityVersion() {
        boolean isNew = unityVersion >= 205;
        Logger.log("pay-manager", "currentUnityVersion = " + unityVersion + "  isNew = " + isNew);
        return isNew;
    }

    /**
     * Empty ids are ignored, and a later call overwrites the earlier state for the same id.
     */
    public void setOrderState(String orderId, int orderState) {
        if (orderStates != null) {
            if (!TextUtils.isEmpty(orderId)) {
                orderStates.put(orderId, orderState);
            }
        }
    }

    @Deprecated
    PayOrder getLegacyTask(String orderId) {
        return null;
    }

    /**
     * Receives replenish results only from startReplenish runs that were given a null callback.
     */
    public interface PayResultListener {
        void onResult(PayResult payResult, UnshippedOrder order);
    }

    private static class InstanceHolder {
        private static final PayOrderManager instance = new PayOrderManager();
    }

    /**
     * 补单结果回调：未正常完成的订单标记为补单支付并通知发货
     */
    protected final OrderResultCallback replenishListener = new OrderResultCallback() {
        // Called on the worker thread that consumeUnshippedOrders runs on. An order already in
        // state 2 is skipped. A success is appended to "orders_paysuccess_after_replenish", set to
        // state 5 and forwarded to PayManager.onReplenishResult. Failures are dropped without
        // notice.
        @Override
        public void onResult(PayResult payResult, UnshippedOrder order) {
            String payOrderId = payResult.getOrderId();
            boolean orderFinished = PayOrderManager.getInstance().isOrderFinished(payOrderId);
            if (orderFinished) {
                Logger.log("pay-manager", "onresume supplement but already nomalry pay finish,so reture [base]");
            } else if (payResult != null && payResult.isSuccess()) {
                Logger.log("pay-manager", "设置补单支付 STATE_PAY_SIGLE_SUPPLEMENT");
                PayOrderManager.getInstance().appendOrderRecord(
                        "orders_paysuccess_after_replenish", payResult.getOrderId());
                PayOrderManager.getInstance().setOrderState(payResult.getOrderId(), 5);

                PayManager.getInstance().onReplenishResult(payResult, order);
            }
        }
    };
}
