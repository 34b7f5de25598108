// Stand-in for the Pangle SDK's full-screen video page: a plain dialog that "plays" for a while.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Shows the video's title for AdServer.VIDEO_MS, then it has played to the end. The bar (tag
 * "bar") is the ad's button, "skip" ends the video unwatched and closes, "close" closes.
 */
class VideoPlayer extends Dialog {
    interface Events {
        void onShow();

        void onBarClick();

        void onComplete();

        void onSkip();

        void onClose();
    }

    private final Events events;
    private final Runnable played = new Runnable() {
        @Override
        public void run() {
            events.onComplete();
        }
    };

    VideoPlayer(Activity activity, String title, final Events events) {
        super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.events = events;
        FrameLayout root = new FrameLayout(activity);
        root.setBackgroundColor(Color.BLACK);
        TextView video = new TextView(activity);
        video.setText("\u25b6 " + title);
        video.setTextColor(Color.WHITE);
        root.addView(video, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        root.addView(button(activity, "\u4e0b\u8f7d", "bar", Color.parseColor("#FF0099FF")),
                new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));
        root.addView(button(activity, "\u8df3\u8fc7", "skip", Color.DKGRAY), new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.START));
        root.addView(button(activity, "\u2715", "close", Color.DKGRAY), new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        setContentView(root);
        setCancelable(false);
    }

    private TextView button(Activity activity, String text, final String tag, int color) {
        TextView button = new TextView(activity);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(color);
        button.setPadding(24, 12, 24, 12);
        button.setTag(tag);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("bar".equals(tag)) {
                    events.onBarClick();
                    return;
                }
                AdServer.cancel(played);
                dismiss();
                if ("skip".equals(tag)) {
                    events.onSkip();
                }
                events.onClose();
            }
        });
        return button;
    }

    @Override
    public void show() {
        super.show();
        events.onShow();
        AdServer.postDelayed(played, AdServer.VIDEO_MS);
    }
}
