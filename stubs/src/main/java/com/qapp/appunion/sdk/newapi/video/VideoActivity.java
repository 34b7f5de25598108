// Stand-in for the union network SDK (com.qapp.appunion.sdk): the activity its videos play in.
package com.qapp.appunion.sdk.newapi.video;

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
 * Plays a video ad: a dark screen with the ad's title that "plays" for PLAY_MS, a click on the
 * screen, and a close mark that ends it whether or not the video finished.
 */
public class VideoActivity extends Activity {
    public static final long PLAY_MS = 1000;
    private static final Map<Integer, Player> players = new ConcurrentHashMap<>();
    /** The intents of the videos started, latest last. */
    public static final List<Intent> started = new CopyOnWriteArrayList<>();
    private static final AtomicInteger next = new AtomicInteger();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Player player;
    private boolean finished;

    /** What the video reports to the ad that started it. */
    public interface Player {
        String title();

        void shown();

        void finished();

        void clicked();

        void closed(boolean complete);
    }

    public static void play(Context context, Player player) {
        int token = next.incrementAndGet();
        players.put(token, player);
        Intent intent = new Intent(context, VideoActivity.class).putExtra("token", token)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        started.add(intent);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        player = players.remove(getIntent().getIntExtra("token", 0));
        if (player == null) {
            finish();
            return;
        }
        FrameLayout screen = new FrameLayout(this);
        screen.setBackgroundColor(Color.parseColor("#202020"));
        TextView title = new TextView(this);
        title.setText(player.title());
        title.setTextColor(Color.WHITE);
        title.setGravity(Gravity.CENTER);
        screen.addView(title, new FrameLayout.LayoutParams(-1, -1));
        TextView close = new TextView(this);
        close.setText("\u2715");
        close.setTextColor(Color.WHITE);
        close.setTag("close");
        screen.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.END | Gravity.TOP));
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.clicked();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.removeCallbacksAndMessages(null);
                player.closed(finished);
                finish();
            }
        });
        setContentView(screen);
        player.shown();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finished = true;
                player.finished();
            }
        }, PLAY_MS);
    }
}
