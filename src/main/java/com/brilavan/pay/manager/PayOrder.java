package com.brilavan.pay.manager;

import java.util.HashMap;

/**
 * One order: what the game asks to pay (price in fen, pay type, product, how the result is
 * delivered) and what the channel answers (result code 0 = paid, reason). Price, result and
 * reason are each one value, whichever name a caller reads them by.
 */
public class PayOrder {
    private String orderId = "";
    /**
     * In fen: 600 means 6.00 yuan.
     */
    private int price;
    private int payType;
    private int payMode;
    private int payFlag;
    private String productId = "";
    /**
     * -1 until the channel answers; 0 means paid.
     */
    private int resultCode = -1;
    private String reason = "";
    private int feeId;
    private int orderStatus;
    private String userData = "";
    private int startTime;
    private PayBase payBase;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public int getPrice() {
        return price;
    }

    /**
     * Same value as getPrice.
     */
    public int getPayPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    /**
     * 1: result to the game, then the best-pay fallback on failure; 2: result to the game only.
     */
    public int getPayMode() {
        return payMode;
    }

    public void setPayMode(int payMode) {
        this.payMode = payMode;
    }

    public int getPayFlag() {
        return payFlag;
    }

    public void setPayFlag(int payFlag) {
        this.payFlag = payFlag;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public int getResultCode() {
        return resultCode;
    }

    /**
     * Same value as getResultCode.
     */
    public int getPayResult() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    /**
     * Same field as setResultCode; the later call wins.
     */
    public void setPayResult(int payResult) {
        this.resultCode = payResult;
    }

    public String getReason() {
        return reason;
    }

    /**
     * Same field as setReason; the later call wins.
     */
    public void setMessage(String message) {
        this.reason = message;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setFeeId(int feeId) {
        this.feeId = feeId;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public void setUserData(String userData) {
        this.userData = userData;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public void setPayBase(PayBase payBase) {
        this.payBase = payBase;
    }

    /**
     * The order as the native game reads it: each value under its name, as text.
     */
    public static HashMap<String, String> toNative(PayOrder order) {
        // payMode, payFlag and payBase are not sent. Numbers go as decimal text; strings go as
        // held.
        HashMap<String, String> map = new HashMap<>();
        map.put("orderId", order.orderId);
        map.put("price", String.valueOf(order.price));
        map.put("payType", String.valueOf(order.payType));
        map.put("productId", order.productId);
        // The result code goes under the name "result".
        map.put("result", String.valueOf(order.resultCode));
        map.put("reason", order.reason);
        map.put("feeId", String.valueOf(order.feeId));
        map.put("orderStatus", String.valueOf(order.orderStatus));
        map.put("userData", order.userData);
        map.put("startTime", String.valueOf(order.startTime));
        return map;
    }
}
