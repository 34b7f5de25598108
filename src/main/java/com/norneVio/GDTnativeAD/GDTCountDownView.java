package com.norneVio.GDTnativeAD;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The skip button of the native-rendered GDT and Headline splashes: counts down five seconds, showing
 * "跳过 N", and tells its listener when it starts and when it reaches zero. Starting again
 * restarts the count; a view taken off the screen stops counting.
 */
public class GDTCountDownView extends TextView {
    private static final int SECONDS = 5;
    private CountDownListener listener;
    private int left;

    public interface CountDownListener {
        void onStart();

        void onFinish();
    }

    /**
     * Each tick shows the count and then lowers it. With 5 seconds the button shows 5, 4, 3, 2, 1
     * one second apart, and onFinish runs one second after "跳过 1", about five seconds after the
     * start.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (left <= 0) {
                if (listener != null) {
                    listener.onFinish();
                }
                return;
            }
            setText("跳过 " + left);
            left--;
            postDelayed(this, 1000);
        }
    };

    public GDTCountDownView(Context context) {
        this(context, null);
    }

    public GDTCountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
    }

    public void setCountDownTimerListener(CountDownListener listener) {
        this.listener = listener;
    }

    public void startCountDown() {
        // Removing any pending tick first keeps a restart from running two countdowns at once.
        removeCallbacks(tick);
        left = SECONDS;
        if (listener != null) {
            listener.onStart();
        }
        // The first tick runs at once, so "跳过 5" appears without a one-second delay.
        tick.run();
    }

    /**
     * Stopping does not call onFinish.
     */
    public void stopCountDown() {
        removeCallbacks(tick);
    }

    @Override
    protected void onDetachedFromWindow() {
        // When the view is detached the count stops without calling onFinish.
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}
