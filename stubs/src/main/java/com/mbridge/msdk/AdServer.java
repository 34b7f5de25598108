// Stand-in for the Mintegral SDK (com.mbridge.msdk): its start with the app id and key, and the ad service behind its handlers.
package com.mbridge.msdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The units the network serves, by unit id, each with the creative it answers with and the price
 * it bids (null: it does not bid). Nothing loads before init; an empty or unknown unit fails. A
 * bid hands out a token that loads its own unit once. Win and loss notices are kept in notices
 * ("win:token", "loss:token:reason"). Answers come on the main looper.
 */
public class AdServer {
    public static final Map<String, Slot> slots = new ConcurrentHashMap<>();
    public static final List<String> notices = new CopyOnWriteArrayList<>();
    public static volatile String appId;
    public static volatile String appKey;
    private static final Map<String, String> tokens = new ConcurrentHashMap<>();
    private static final AtomicInteger next = new AtomicInteger();
    private static final Handler main = new Handler(Looper.getMainLooper());

    /** One unit's creative. */
    public static class Slot {
        public final String title;
        public final String desc;
        public final String imageUrl;
        public final String price;
        /** The campaign's type: 3 a video with a cover picture, any other an image ad. */
        public int type = 3;

        public Slot(String title, String desc, String imageUrl, String price) {
            this.title = title;
            this.desc = desc;
            this.imageUrl = imageUrl;
            this.price = price;
        }
    }

    /** A loaded ad: the unit's creative under a request id. */
    public static class Ad {
        public final String unitId;
        public final Slot slot;
        public final String requestId;

        Ad(String unitId, Slot slot) {
            this.unitId = unitId;
            this.slot = slot;
            this.requestId = "req" + next.incrementAndGet();
        }
    }

    public interface Answer {
        void onAd(Ad ad);

        void onError(String message);
    }

    public interface BidAnswer {
        void onBid(String price, String token);

        void onError(String message);
    }

    public static void init(Context context, String id, String key) {
        appId = id;
        appKey = key;
    }

    /** Loads the unit; with a token, only the unit the token was bid for, and only once. */
    public static void request(final String unitId, final String token, final Answer answer) {
        main.post(new Runnable() {
            @Override
            public void run() {
                String error = check(unitId);
                if (error == null && token != null && !unitId.equals(tokens.remove(token))) {
                    error = "bid token is not valid for unit " + unitId;
                }
                if (error != null) {
                    answer.onError(error);
                } else {
                    answer.onAd(new Ad(unitId, slots.get(unitId)));
                }
            }
        });
    }

    public static void bid(final String unitId, final BidAnswer answer) {
        main.post(new Runnable() {
            @Override
            public void run() {
                String error = check(unitId);
                if (error == null && slots.get(unitId).price == null) {
                    error = "no bid for unit " + unitId;
                }
                if (error != null) {
                    answer.onError(error);
                    return;
                }
                String token = "tk" + next.incrementAndGet() + "_" + unitId;
                tokens.put(token, unitId);
                answer.onBid(slots.get(unitId).price, token);
            }
        });
    }

    private static String check(String unitId) {
        if (appId == null) {
            return "sdk is not initialized";
        }
        if (unitId == null || unitId.isEmpty()) {
            return "unit id is empty";
        }
        return slots.containsKey(unitId) ? null : "no fill for unit " + unitId;
    }

    public static void post(Runnable runnable, long delayMs) {
        main.postDelayed(runnable, delayMs);
    }
}
