// Stand-in for the GDT ad service (com.qq.e.*): the slots it serves and the notices it is sent.
package com.qq.e.comm;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The slots the network serves, by placement id, each with its creative. A request before the SDK
 * is initialised, for an empty id or for a slot not listed here fails. Answers come on the main
 * looper, as the network's callbacks do. Bidding notices and verified rewards are kept in the
 * order they came.
 */
public class AdServer {
    public static final Map<String, Slot> slots = new ConcurrentHashMap<>();
    /** "win:posId:price" and "loss:posId:price:reason:adnId". */
    public static final List<String> notices = new CopyOnWriteArrayList<>();
    /** Rewards verified server side: "posId userId customData". */
    public static final List<String> verified = new CopyOnWriteArrayList<>();
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static int requests;

    /** One slot's creative. */
    public static class Slot {
        public final String title;
        public final int ecpm;
        /** The picture of native ads, and its size in px as the service gives it. */
        public String imageUrl;
        public int pictureWidth;
        public int pictureHeight;
        /** A video creative (pattern type 2). */
        public boolean video;
        /** The video cannot be played. */
        public boolean videoBroken;
        /** The app-info page of a download ad. */
        public String apkInfoUrl;
        /** How long a splash counts down, in seconds. */
        public int seconds = 5;

        /** ecpm -1: the slot carries no price. */
        public Slot(String title, int ecpm) {
            this.title = title;
            this.ecpm = ecpm;
        }
    }

    /** Answers with the slot and its request id, or with the error. */
    public interface Answer {
        void onSlot(Slot slot, String requestId);

        void onError(AdError error);
    }

    public static void request(final String posId, final Answer answer) {
        main.post(new Runnable() {
            @Override
            public void run() {
                Slot slot = posId == null ? null : slots.get(posId);
                if (GDTAdSdk.appId == null) {
                    answer.onError(new AdError(2003, "SDK not initialized"));
                } else if (posId == null || posId.isEmpty()) {
                    answer.onError(new AdError(4001, "posId is empty"));
                } else if (slot == null) {
                    answer.onError(new AdError(5004, "no ad for slot " + posId));
                } else {
                    answer.onSlot(slot, "req" + (++requests));
                }
            }
        });
    }

    public static void post(Runnable runnable, long delayMs) {
        main.postDelayed(runnable, delayMs);
    }

    public static void cancel(Runnable runnable) {
        main.removeCallbacks(runnable);
    }

    public static Map<String, Object> extraInfo(String requestId) {
        Map<String, Object> info = new HashMap<>();
        info.put("request_id", requestId);
        return info;
    }

    public static void win(String posId, int price) {
        notices.add("win:" + posId + ":" + price);
    }

    public static void loss(String posId, int price, int reason, String adnId) {
        notices.add("loss:" + posId + ":" + price + ":" + reason + ":" + adnId);
    }

    /**
     * A plain creative: the title on a coloured panel (tag "ad", a click) with a close mark (tag
     * "close") when close is given.
     */
    public static FrameLayout creative(Context context, Slot slot, int color, final Runnable click, final Runnable close) {
        FrameLayout panel = new FrameLayout(context);
        panel.setBackgroundColor(color);
        TextView title = new TextView(context);
        title.setText(slot.title + (slot.video ? " \u25B6" : ""));
        title.setTextColor(Color.WHITE);
        title.setTextSize(18);
        title.setGravity(Gravity.CENTER);
        title.setTag("ad");
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click.run();
            }
        });
        panel.addView(title, new FrameLayout.LayoutParams(-1, -1));
        TextView label = new TextView(context);
        label.setText("广告");
        label.setTextSize(10);
        label.setTextColor(Color.WHITE);
        label.setBackgroundColor(Color.parseColor("#80000000"));
        panel.addView(label, new FrameLayout.LayoutParams(-2, -2, Gravity.START | Gravity.BOTTOM));
        if (close != null) {
            TextView mark = new TextView(context);
            mark.setText(" \u2715 ");
            mark.setTextSize(16);
            mark.setTextColor(Color.WHITE);
            mark.setBackgroundColor(Color.parseColor("#80000000"));
            mark.setTag("close");
            mark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    close.run();
                }
            });
            panel.addView(mark, new FrameLayout.LayoutParams(-2, -2, Gravity.END | Gravity.TOP));
        }
        return panel;
    }
}
