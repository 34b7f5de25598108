// Stand-in for the Pangle SDK's splash ad: a full-screen view of its own with a skip button.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The splash view reports its show once it is on screen, a tap on the creative as a click, and
 * "skip" (tag) as a close of type 1. It stays until skipped.
 */
public class CSJSplashAd extends ServedAd {
    private final FrameLayout view;
    private SplashAdListener listener;

    public interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);

        void onSplashAdClick(CSJSplashAd ad);

        void onSplashAdClose(CSJSplashAd ad, int closeType);
    }

    CSJSplashAd(Context context, AdSlot adSlot, AdServer.Slot slot, String requestId) {
        super(adSlot.getCodeId(), slot, requestId);
        view = new FrameLayout(context);
        View creative = creativeView(context);
        creative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSplashAdClick(CSJSplashAd.this);
            }
        });
        view.addView(creative, new FrameLayout.LayoutParams(-1, -1));
        TextView skip = new TextView(context);
        skip.setText("\u8df3\u8fc7");
        skip.setTextColor(Color.WHITE);
        skip.setBackgroundColor(Color.DKGRAY);
        skip.setPadding(24, 12, 24, 12);
        skip.setTag("skip");
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSplashAdClose(CSJSplashAd.this, 1);
            }
        });
        view.addView(skip, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        onAttached(view, new Runnable() {
            @Override
            public void run() {
                AdServer.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSplashAdShow(CSJSplashAd.this);
                    }
                });
            }
        });
    }

    public View getSplashView() {
        return view;
    }

    public void setSplashAdListener(SplashAdListener listener) {
        this.listener = listener;
    }
}
