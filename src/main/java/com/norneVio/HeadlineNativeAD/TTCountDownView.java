package com.norneVio.HeadlineNativeAD;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The skip label of the Headline native splash: counts five seconds down ("跳过 5" ... "跳过 1"),
 * then finishes. Starting again restarts the count; the tap (skip) is the caller's click listener.
 */
public class TTCountDownView extends TextView {
    private static final int SECONDS = 5;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CountDownTimerListener listener;
    private int left;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (--left > 0) {
                showLeft();
                handler.postDelayed(this, 1000);
            } else if (listener != null) {
                listener.onFinish();
            }
        }
    };

    public interface CountDownTimerListener {
        void onFinish();

        void onStart();
    }

    public TTCountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCountDownTimerListener(CountDownTimerListener listener) {
        this.listener = listener;
    }

    public void startCountDown() {
        handler.removeCallbacks(tick);
        left = SECONDS;
        showLeft();
        if (listener != null) {
            listener.onStart();
        }
        handler.postDelayed(tick, 1000);
    }

    public void stopCountDown() {
        handler.removeCallbacks(tick);
    }

    private void showLeft() {
        setText("\u8df3\u8fc7 " + left);
    }
}
