// Stand-in for the Baidu ad SDK (com.baidu.mobads.sdk.api): an express (template) ad.
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.mobads.sdk.AdServer;

/**
 * An express ad the SDK renders itself: a green card with the ad's title (a click) and a close
 * mark (the dislike choice). Exposure is reported when the card is attached to a window.
 */
public class ExpressResponse {
    public static final float WIDTH = 300;
    public static final float HEIGHT = 160;
    private final Context context;
    private final String code;
    private final AdServer.Slot slot;
    private ExpressInteractionListener interactionListener;
    private ExpressDislikeListener dislikeListener;

    public interface ExpressInteractionListener {
        void onAdClick();

        void onAdExposed();

        void onAdRenderFail(View view, String reason, int code);

        void onAdRenderSuccess(View view, float width, float height);

        void onAdUnionClick();
    }

    public interface ExpressDislikeListener {
        void onDislikeItemClick(String reason);

        void onDislikeWindowClose();

        void onDislikeWindowShow();
    }

    ExpressResponse(Context context, String code, AdServer.Slot slot) {
        this.context = context;
        this.code = code;
        this.slot = slot;
    }

    public void setInteractionListener(ExpressInteractionListener listener) {
        interactionListener = listener;
    }

    public void setAdDislikeListener(ExpressDislikeListener listener) {
        dislikeListener = listener;
    }

    /** Builds the card and reports it rendered, on the main looper. */
    public void render() {
        final FrameLayout card = new FrameLayout(context);
        card.setBackgroundColor(Color.parseColor("#2E7D32"));
        card.setContentDescription("express " + code);
        TextView title = new TextView(context);
        title.setText(slot.title);
        title.setTextColor(Color.WHITE);
        title.setGravity(Gravity.CENTER);
        card.addView(title, new FrameLayout.LayoutParams(-1, -1));
        TextView close = new TextView(context);
        close.setText("\u2715");
        close.setTextColor(Color.WHITE);
        close.setTag("close");
        card.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.END | Gravity.TOP));
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                interactionListener.onAdClick();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dislikeListener != null) {
                    dislikeListener.onDislikeWindowShow();
                    dislikeListener.onDislikeItemClick("not interested");
                    dislikeListener.onDislikeWindowClose();
                }
            }
        });
        card.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                interactionListener.onAdExposed();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        AdServer.post(new Runnable() {
            @Override
            public void run() {
                interactionListener.onAdRenderSuccess(card, WIDTH, HEIGHT);
            }
        });
    }

    public String getECPMLevel() {
        return slot.ecpmLevel;
    }

    public void biddingSuccess(String price) {
        AdServer.reports.add("win " + code + " " + price);
    }

    public void biddingFail(String reason) {
        AdServer.reports.add("loss " + code + " " + reason);
    }
}
