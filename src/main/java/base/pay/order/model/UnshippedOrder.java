package base.pay.order.model;

/**
 * An order the pay server holds as paid but not yet shipped, as it lists it.
 */
public class UnshippedOrder {
    /**
     * Every field holds the server's string as sent. Nothing here parses the times, prices or
     * states.
     */
    private String orderId;
    private String expireTime;
    private String tradeState;
    private String payDesc;
    private String payId;
    private String payPrice;
    private String payType;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    public String getTradeState() {
        return tradeState;
    }

    public void setTradeState(String tradeState) {
        this.tradeState = tradeState;
    }

    public String getPayDesc() {
        return payDesc;
    }

    public void setPayDesc(String payDesc) {
        this.payDesc = payDesc;
    }

    public String getPayId() {
        return payId;
    }

    public void setPayId(String payId) {
        this.payId = payId;
    }

    /**
     * payPrice and payType have no getters. toString is the only place they are read.
     */
    public void setPayPrice(String payPrice) {
        this.payPrice = payPrice;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    @Override
    public String toString() {
        return "UnshippedOrder{orderId=" + orderId + ", expireTime=" + expireTime + ", tradeState=" + tradeState
                + ", payDesc=" + payDesc + ", payId=" + payId + ", payPrice=" + payPrice + ", payType=" + payType + "}";
    }
}
