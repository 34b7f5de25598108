// Stand-in for the Kuaishou ad SDK (com.kwad.sdk): the full-screen player of its video ads.
package com.kwad.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Plays a video ad over the activity: a dark full-screen dialog with the ad's title (a click) that
 * "plays" for PLAY_MS, and a close mark that ends it whether or not the video finished. A slot
 * whose video fails never starts playing.
 */
public class VideoPlayer {
    public static final long PLAY_MS = 1000;

    /** What the player reports to the ad that started it. */
    public interface Events {
        void started();

        void failed();

        void ended();

        void clicked();

        void closed(boolean complete);
    }

    public static void play(Activity activity, final AdServer.Slot slot, final Events events) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        final boolean[] complete = {false};
        final Runnable end = new Runnable() {
            @Override
            public void run() {
                complete[0] = true;
                events.ended();
            }
        };
        FrameLayout screen = new FrameLayout(activity);
        screen.setBackgroundColor(Color.parseColor("#212121"));
        TextView title = new TextView(activity);
        title.setText("\u25B6 " + slot.title);
        title.setTextColor(Color.WHITE);
        title.setGravity(Gravity.CENTER);
        screen.addView(title, new FrameLayout.LayoutParams(-1, -1));
        TextView close = new TextView(activity);
        close.setText("\u2715");
        close.setTextColor(Color.WHITE);
        close.setTag("close");
        screen.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.END | Gravity.TOP));
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                events.clicked();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdServer.cancel(end);
                dialog.dismiss();
                events.closed(complete[0]);
            }
        });
        dialog.setContentView(screen);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                if (slot.playError) {
                    events.failed();
                } else {
                    events.started();
                    AdServer.postDelayed(end, PLAY_MS);
                }
            }
        });
        dialog.show();
    }
}
