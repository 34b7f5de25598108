// Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api): a splash ad.
package com.kwad.sdk.api;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.kwad.sdk.AdServer;

/**
 * A splash ad's view: the ad's title on a full card (a click) and a skip mark. Its show starts
 * when it is attached to a window and ends after SHOW_MS, or on skip.
 */
public class KsSplashScreenAd extends KsBiddingAd {
    public static final long SHOW_MS = 3000;

    public interface SplashScreenAdInteractionListener {
        void onAdClicked();

        void onAdShowEnd();

        void onAdShowError(int code, String extra);

        void onAdShowStart();

        void onSkippedAd();

        void onDownloadTipsDialogShow();

        void onDownloadTipsDialogDismiss();

        void onDownloadTipsDialogCancel();
    }

    KsSplashScreenAd(long posId, AdServer.Slot slot) {
        super(posId, slot);
    }

    public View getView(Context context, final SplashScreenAdInteractionListener listener) {
        final boolean[] ended = {false};
        final Runnable end = new Runnable() {
            @Override
            public void run() {
                if (!ended[0]) {
                    ended[0] = true;
                    listener.onAdShowEnd();
                }
            }
        };
        FrameLayout card = new FrameLayout(context);
        card.setBackgroundColor(Color.parseColor("#BF360C"));
        card.setContentDescription("splash " + posId);
        TextView title = new TextView(context);
        title.setText(slot.title);
        title.setTextColor(Color.WHITE);
        title.setGravity(Gravity.CENTER);
        card.addView(title, new FrameLayout.LayoutParams(-1, -1));
        TextView skip = new TextView(context);
        skip.setText("\u8df3\u8fc7");
        skip.setTextColor(Color.WHITE);
        skip.setTag("skip");
        card.addView(skip, new FrameLayout.LayoutParams(-2, -2, Gravity.END | Gravity.TOP));
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClicked();
            }
        });
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ended[0]) {
                    ended[0] = true;
                    AdServer.cancel(end);
                    listener.onSkippedAd();
                }
            }
        });
        card.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (slot.playError) {
                    ended[0] = true;
                    listener.onAdShowError(1, "splash could not show");
                    return;
                }
                listener.onAdShowStart();
                AdServer.postDelayed(end, SHOW_MS);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        return card;
    }
}
