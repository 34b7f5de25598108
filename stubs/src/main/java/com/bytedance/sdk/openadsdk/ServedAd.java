// Stand-in for the Pangle SDK: what every ad it serves shares (media extra, win and loss notices, a plain creative view).
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * One ad the service answered with: its slot code and creative, its media extra ("price" when the
 * slot bids, "request_id"), and the notices it sends back.
 */
abstract class ServedAd {
    final String code;
    final AdServer.Slot slot;
    private final Map<String, Object> extra = new HashMap<>();

    ServedAd(String code, AdServer.Slot slot, String requestId) {
        this.code = code;
        this.slot = slot;
        extra.put("request_id", requestId);
        if (slot.price != null) {
            extra.put("price", slot.price);
        }
    }

    public Map<String, Object> getMediaExtraInfo() {
        return extra;
    }

    public void win(Double price) {
        AdServer.notices.add("win " + code + " " + price);
    }

    public void loss(Double price, String reason, String bidder) {
        AdServer.notices.add("loss " + code + " " + price + " " + reason);
    }

    /** 4: the ad opens an app download. */
    public int getInteractionType() {
        // Fixed for every ad in this stub; in the Pangle SDK each ad reports its own interaction
        // type.
        return 4;
    }

    /** The creative as plain text on a coloured ground. */
    View creativeView(Context context) {
        TextView view = new TextView(context);
        view.setText(slot.title + "\n" + "\u5e7f\u544a");
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.parseColor("#FF3F51B5"));
        view.setGravity(Gravity.CENTER);
        view.setTag("creative");
        return view;
    }

    /** Calls shown once the view is first attached to a window. */
    static void onAttached(View view, final Runnable shown) {
        if (view.isAttachedToWindow()) {
            shown.run();
            return;
        }
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                shown.run();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }
}
