// Stand-in for the Baidu ad service (com.baidu.mobads.sdk): the slots it serves and what it was told.
package com.baidu.mobads.sdk;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The ad slots the service serves, by slot code, each with its creative. A request before the
 * SDK was initialised with an app id, for an empty code or for a slot not listed fails. Answers
 * come on the main looper, as the SDK's callbacks do.
 */
public class AdServer {
    public static final int ERROR_NOT_INIT = 1;
    public static final int ERROR_NO_CODE = 2;
    public static final int ERROR_NO_AD = 3;
    public static final Map<String, Slot> slots = new ConcurrentHashMap<>();
    /** What the SDK was told, in order: "init appsid wx", "win code price", "loss code reason". */
    public static final List<String> reports = new CopyOnWriteArrayList<>();
    /** The app id of the last init; requests fail without one. */
    public static volatile String appsid;
    private static final Handler main = new Handler(Looper.getMainLooper());

    /** One slot's creative: a title and the eCPM level it bids; feed ads have the rest. */
    public static class Slot {
        public final String title;
        public final String ecpmLevel;
        public String desc;
        public String iconUrl;
        public String imageUrl;
        public List<String> multiPicUrls;
        public String videoUrl;
        public boolean shake;
        public boolean download;

        public Slot(String title, String ecpmLevel) {
            this.title = title;
            this.ecpmLevel = ecpmLevel;
        }
    }

    public interface Answer {
        void onSlot(Slot slot);

        void onError(int code, String message);
    }

    public static void request(final String code, final Answer answer) {
        main.post(new Runnable() {
            @Override
            public void run() {
                Slot slot = code == null ? null : slots.get(code);
                if (appsid == null || appsid.isEmpty()) {
                    answer.onError(ERROR_NOT_INIT, "sdk is not initialised");
                } else if (code == null || code.isEmpty()) {
                    answer.onError(ERROR_NO_CODE, "code is empty");
                } else if (slot == null) {
                    answer.onError(ERROR_NO_AD, "no ad for slot " + code);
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
}
