// Stand-in for the Kuaishou ad service (com.kwad.sdk): the slots it serves and what it was told.
package com.kwad.sdk;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The ad slots the service serves, by position id, each with its creative. A request before the
 * SDK was initialised or for a slot not listed fails. Answers come on the main looper, as the
 * SDK's callbacks do.
 */
public class AdServer {
    public static final int ERROR_NOT_INIT = 40001;
    public static final int ERROR_NO_AD = 40003;
    public static final Map<Long, Slot> slots = new ConcurrentHashMap<>();
    /** What the SDK was told, in order: "init appId", "tj code", "bid posId ecpm", "loss posId winEcpm". */
    public static final List<String> reports = new CopyOnWriteArrayList<>();
    /** The app id the SDK was started with; requests fail without one. */
    public static volatile String appId;
    private static final Handler main = new Handler(Looper.getMainLooper());

    /**
     * One slot's creative: a title and its eCPM (fen). A video whose playError is set fails to
     * play; a reward video with a taskType reports that task's step taskStatus instead of a plain
     * reward.
     */
    public static class Slot {
        public final String title;
        public final int ecpm;
        public boolean playError;
        public int taskType;
        public int taskStatus;

        public Slot(String title, int ecpm) {
            this.title = title;
            this.ecpm = ecpm;
        }
    }

    public interface Answer {
        void onSlot(Slot slot);

        void onError(int code, String message);
    }

    public static void request(final long posId, final Answer answer) {
        main.post(new Runnable() {
            @Override
            public void run() {
                Slot slot = slots.get(posId);
                if (appId == null || appId.isEmpty()) {
                    answer.onError(ERROR_NOT_INIT, "sdk is not initialised");
                } else if (slot == null) {
                    answer.onError(ERROR_NO_AD, "no ad for position " + posId);
                } else {
                    answer.onSlot(slot);
                }
            }
        });
    }

    public static void post(Runnable runnable) {
        main.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long ms) {
        main.postDelayed(runnable, ms);
    }

    public static void cancel(Runnable runnable) {
        main.removeCallbacks(runnable);
    }
}
