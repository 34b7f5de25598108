package base.pay.order.model;

/**
 * Result of consuming an order at the pay server: success, the order id, the server or HTTP code
 * and a message.
 */
public class PayResult {
    /**
     * success and code can only be set through the Builder.
     */
    private boolean success;
    private String orderId;
    private int code;
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public int getCode() {
        return code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "PayResult{success=" + success + ", orderId=" + orderId + ", code=" + code + ", message=" + message + "}";
    }

    /**
     * Builds a result; unset values stay false, null and 0.
     */
    public static class Builder {
        /**
         * build returns this same instance each time, so a setter called after build still changes
         * a result already handed out.
         */
        private final PayResult result = new PayResult();

        public Builder setMessage(String message) {
            result.message = message;
            return this;
        }

        public Builder setCode(int code) {
            result.code = code;
            return this;
        }

        public Builder setOrderId(String orderId) {
            result.orderId = orderId;
            return this;
        }

        public Builder setSuccess(boolean success) {
            result.success = success;
            return this;
        }

        public PayResult build() {
            return result;
        }
    }
}
