// Stand-in for the Pangle (CSJ) ad service: the apps and ad slots it serves, and the notices it gets.
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The apps registered with the service (the SDK starts only for one of them), the ad slots it
 * serves by code, the requests it got and the win/loss notices the ads sent. A request before the
 * SDK started, for an empty code or for a slot not listed fails. Answers come on the main looper.
 */
public class AdServer {
    public static final Set<String> apps = ConcurrentHashMap.newKeySet();
    public static final Map<String, Slot> slots = new ConcurrentHashMap<>();
    /** Codes of served slots with no ad at hand: express requests for them get an empty list. */
    public static final Set<String> unfilled = ConcurrentHashMap.newKeySet();
    /** Each request's slot, in order. */
    public static final List<AdSlot> requests = new CopyOnWriteArrayList<>();
    /** "win code price" and "loss code price reason", in order. */
    public static final List<String> notices = new CopyOnWriteArrayList<>();
    /** How long a video plays to its end. */
    public static final long VIDEO_MS = 3000;
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static int served;

    /** One slot's creative. A slot without a title cannot be rendered; a null price sends none. */
    public static class Slot {
        public final String title;
        public final String imageUrl;
        public final Integer price;

        public Slot(String title, String imageUrl, Integer price) {
            this.title = title;
            this.imageUrl = imageUrl;
            this.price = price;
        }
    }

    interface Answer {
        void onSlot(Slot slot, String requestId);

        void onError(int code, String message);
    }

    static void request(final AdSlot adSlot, final Answer answer) {
        requests.add(adSlot);
        main.post(new Runnable() {
            @Override
            public void run() {
                String code = adSlot.getCodeId();
                Slot slot = code == null ? null : slots.get(code);
                if (!TTAdSdk.started) {
                    answer.onError(40000, "sdk not started");
                } else if (code == null || code.isEmpty()) {
                    answer.onError(40004, "code is empty");
                } else if (slot == null) {
                    answer.onError(20001, "no ad for slot " + code);
                } else {
                    answer.onSlot(slot, "req" + (++served));
                }
            }
        });
    }

    static void post(Runnable runnable) {
        main.post(runnable);
    }

    static void postDelayed(Runnable runnable, long ms) {
        main.postDelayed(runnable, ms);
    }

    static void cancel(Runnable runnable) {
        main.removeCallbacks(runnable);
    }
}
