// Stand-in for the Baidu ad SDK (com.baidu.mobads.sdk.api): splash ads.
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.mobads.sdk.AdServer;

/**
 * Loads a splash for a slot and shows it in the given container: the ad's title on a full card (a
 * click) and a skip mark. It is dismissed by the skip mark or after SHOW_MS.
 */
public class SplashAd {
    public static final long SHOW_MS = 5000;
    private final Context context;
    private final String code;
    private final SplashInteractionListener listener;
    private boolean dismissed;

    public SplashAd(Context context, String code, RequestParameters parameters, SplashInteractionListener listener) {
        this.context = context;
        this.code = code;
        this.listener = listener;
    }

    public void loadAndShow(final ViewGroup container) {
        AdServer.request(code, new AdServer.Answer() {
            @Override
            public void onSlot(AdServer.Slot slot) {
                listener.onADLoaded();
                show(container, slot);
            }

            @Override
            public void onError(int error, String message) {
                listener.onAdFailed(message);
            }
        });
    }

    private void show(ViewGroup container, AdServer.Slot slot) {
        final FrameLayout card = new FrameLayout(context);
        card.setBackgroundColor(Color.parseColor("#283593"));
        card.setContentDescription("splash " + code);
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
                listener.onAdClick();
            }
        });
        final Runnable dismiss = new Runnable() {
            @Override
            public void run() {
                if (!dismissed) {
                    dismissed = true;
                    listener.onAdDismissed();
                }
            }
        };
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss.run();
            }
        });
        container.addView(card, new ViewGroup.LayoutParams(-1, -1));
        listener.onAdPresent();
        AdServer.postDelayed(dismiss, SHOW_MS);
    }
}
