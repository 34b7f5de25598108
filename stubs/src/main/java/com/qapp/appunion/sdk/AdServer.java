// Stand-in for the union network's ad server (com.qapp.appunion.sdk): the slots it serves.
package com.qapp.appunion.sdk;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The ad slots the network serves, by slot code, each with the creative it answers with. A load
 * for an empty code or a slot not listed here fails. Answers come on the main looper, as the
 * network's callbacks do.
 */
public class AdServer {
    public static final Map<String, Slot> slots = new ConcurrentHashMap<>();
    private static final Handler main = new Handler(Looper.getMainLooper());

    /** One slot's creative. renderType "SignleImg", "video" or "miniVideo". */
    public static class Slot {
        public final String title;
        public final String desc;
        public final String imageUrl;
        public final String renderType;

        public Slot(String title, String desc, String imageUrl, String renderType) {
            this.title = title;
            this.desc = desc;
            this.imageUrl = imageUrl;
            this.renderType = renderType;
        }
    }

    /** Answers with the slot, or an error message when there is none. */
    public interface Answer {
        void onSlot(Slot slot);

        void onError(String message);
    }

    public static void request(final String code, final Answer answer) {
        main.post(new Runnable() {
            @Override
            public void run() {
                Slot slot = code == null || code.isEmpty() ? null : slots.get(code);
                if (slot == null) {
                    answer.onError(code == null || code.isEmpty() ? "code is empty" : "no ad for slot " + code);
                } else {
                    answer.onSlot(slot);
                }
            }
        });
    }

    public static void post(Runnable runnable) {
        main.post(runnable);
    }
}
