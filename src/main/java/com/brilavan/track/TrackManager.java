package com.brilavan.track;

import com.brilavan.tj.dnstatistics.config.EventTracker;
import com.brilavan.track.keybehavior.RuleRepository;
import com.brilavan.track.manager.TrackManager2;

import java.util.HashMap;

/**
 * The tracking facade the ad core and pay call: each event goes to the analytics and to the
 * key-behaviour rules (TrackManager2).
 */
public class TrackManager {
    private static TrackManager instance;

    private TrackManager() {
    }

    public static TrackManager getInstance() {
        if (instance == null) {
            instance = new TrackManager();
        }
        return instance;
    }

    /**
     * Ad events (dnwx_*) are tracked under ad_&lt;type&gt;_... names, others under their own.
     */
    public void event(String eventName, HashMap<String, String> params) {
        // Analytics first, then the rules, both with the same params map.
        EventTracker.getInstance().setCustomProperties(eventName, params);
        TrackManager2.getInstance().track(eventName, params);
    }

    /**
     * A paid order, tracked as the event "pay" (price in yuan, product_id, pay_type).
     */
    public void pay(float priceYuan, String productId, int payType) {
        HashMap<String, String> params = new HashMap<>();
        // Written as String.valueOf of a float: 6 yuan goes as "6.0".
        params.put("price", String.valueOf(priceYuan));
        params.put("product_id", productId);
        params.put("pay_type", String.valueOf(payType));
        event("pay", params);
    }

    /**
     * The activation flag of the rule config: non-zero keeps activation off.
     */
    public int getActiveFlag() {
        // 0 until ReportManager fills it, and also when the config has no active_flag.
        return RuleRepository.getInstance().activeFlag;
    }
}
