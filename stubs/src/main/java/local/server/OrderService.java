/*
 * Stand-in for the pay order server (host key "p"), as handlers of the local server: it keeps the
 * orders it is given as paid but not shipped, lists them at .../pay/order/v2/shipped and ships
 * (consumes) them at .../pay/order/v2/consume. Requests carry a signed JSON "value" query; a
 * wrong sign is refused.
 */
package local.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public class OrderService {
    private final String appKey;
    /** Unshipped orders by id, in the server's list form. */
    private final Map<String, JSONObject> unshipped = new ConcurrentHashMap<>();
    private final Set<String> shipped = new CopyOnWriteArraySet<>();
    /** Consumes still to refuse per order (payment not confirmed yet). */
    private final Map<String, Integer> unconfirmed = new ConcurrentHashMap<>();

    public OrderService(String appKey) {
        this.appKey = appKey;
    }

    public OrderService register(LocalServer server) {
        server.handle("/pay/order/v2/shipped", this::list);
        server.handle("/pay/order/v2/consume", this::consume);
        return this;
    }

    /** A paid order not shipped yet, listed with the values given (expireTime in seconds). */
    public void add(String orderId, int price, int feeId, String desc, int payType, String tradeState, long expireTime) throws Exception {
        unshipped.put(orderId, new JSONObject().put("orderid", orderId)
                .put("expireTime", String.valueOf(expireTime)).put("tradeState", tradeState)
                .put("payDesc", desc).put("payId", String.valueOf(feeId)).put("payPrice", String.valueOf(price))
                .put("payType", String.valueOf(payType)));
    }

    /** The next times consumes of the order are refused as not confirmed (code 4021). */
    public void unconfirmed(String orderId, int times) {
        unconfirmed.put(orderId, times);
    }

    public boolean isShipped(String orderId) {
        return shipped.contains(orderId);
    }

    private byte[] list(LocalServer.Request request) throws Exception {
        JSONArray list = new JSONArray();
        boolean signed = signed(request) != null;
        for (JSONObject order : signed ? unshipped.values() : new java.util.ArrayList<JSONObject>()) {
            list.put(order);
        }
        return new JSONObject().put("code", signed ? 200 : 401).put("list", list).toString().getBytes(StandardCharsets.UTF_8);
    }

    private byte[] consume(LocalServer.Request request) throws Exception {
        JSONObject value = signed(request);
        String code;
        String msg;
        String id = value == null ? null : value.optString("transactionId");
        Integer refuse = id == null ? null : unconfirmed.get(id);
        if (value == null) {
            code = "401";
            msg = "sign error";
        } else if (shipped.contains(id)) {
            code = "4022";
            msg = "order already shipped";
        } else if (!unshipped.containsKey(id) || (refuse != null && refuse > 0)) {
            if (refuse != null && refuse > 0) {
                unconfirmed.put(id, refuse - 1);
            }
            code = "4021";
            msg = "order not confirmed";
        } else {
            unshipped.remove(id);
            shipped.add(id);
            code = "200";
            msg = "ok";
        }
        return new JSONObject().put("code", code).put("retMsg", msg).toString().getBytes(StandardCharsets.UTF_8);
    }

    /** The request's value JSON if its sign is right, else null. */
    private JSONObject signed(LocalServer.Request request) throws Exception {
        String query = request.query == null ? "" : request.query;
        if (!query.startsWith("value=")) {
            return null;
        }
        JSONObject value = new JSONObject(URLDecoder.decode(query.substring(6), "UTF-8"));
        TreeMap<String, String> params = new TreeMap<>();
        for (Iterator<String> keys = value.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!key.equals("sign") && value.optString(key).length() > 0) {
                params.put(key, value.optString(key));
            }
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            text.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        text.append("key=").append(appKey);
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8))) {
            md5.append(String.format("%02X", b & 0xff));
        }
        return md5.toString().equals(value.optString("sign")) ? value : null;
    }
}
