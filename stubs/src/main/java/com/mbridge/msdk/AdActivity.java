// Stand-in for the Mintegral SDK (com.mbridge.msdk): the activity its interstitial and reward videos play in.
package com.mbridge.msdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Plays a full-screen ad: a dark screen with the ad's title that plays for PLAY_MS and then turns
 * into the end card (the ad's description), a click on the screen, and a close mark that ends it
 * whether or not the video was played to the end.
 */
public class AdActivity extends Activity {
    public static final long PLAY_MS = 1000;
    private static final Map<Integer, Screen> screens = new ConcurrentHashMap<>();
    /** The intents of the ads started, latest last. */
    public static final List<Intent> started = new CopyOnWriteArrayList<>();
    private static final AtomicInteger next = new AtomicInteger();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Screen screen;
    private boolean complete;

    /** What the played ad reports to its handler. */
    public interface Screen {
        AdServer.Slot slot();

        void shown();

        void clicked();

        void played();

        void closed(boolean complete);
    }

    public static void play(Context context, Screen screen) {
        int token = next.incrementAndGet();
        screens.put(token, screen);
        Intent intent = new Intent(context, AdActivity.class).putExtra("token", token)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        started.add(intent);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screen = screens.remove(getIntent().getIntExtra("token", 0));
        if (screen == null) {
            finish();
            return;
        }
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.parseColor("#263238"));
        final TextView title = new TextView(this);
        title.setText(screen.slot().title);
        title.setTextColor(Color.WHITE);
        title.setTextSize(24);
        title.setGravity(Gravity.CENTER);
        root.addView(title, new FrameLayout.LayoutParams(-1, -1));
        TextView close = new TextView(this);
        close.setText("\u2715");
        close.setTextColor(Color.WHITE);
        close.setTextSize(24);
        close.setPadding(24, 24, 24, 24);
        close.setTag("close");
        root.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.END | Gravity.TOP));
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                screen.clicked();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.removeCallbacksAndMessages(null);
                screen.closed(complete);
                finish();
            }
        });
        setContentView(root);
        screen.shown();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                complete = true;
                title.setText(screen.slot().desc);
                title.setBackgroundColor(Color.parseColor("#00695C"));
                screen.played();
            }
        }, PLAY_MS);
    }
}
