// Stand-in for the "best pay" billing channel (pay type 13) that pay falls back to: the same
// stand-in service as LocalBillingPay, set up only when first asked for (pay attribute 1).
package local.pay;

/**
 * Billing channel of pay type 13, set up lazily.
 */
public class LocalBestPay extends LocalBillingPay {
    @Override
    public int getPayType() {
        return 13;
    }

    @Override
    public int getPayAttribute() {
        return 1;
    }
}
