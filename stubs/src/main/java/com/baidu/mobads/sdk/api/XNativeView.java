// Stand-in for the Baidu ad SDK (com.baidu.mobads.sdk.api): the view a feed ad's video plays in.
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Plays a feed ad's video: a dark frame with a play mark and the ad's title. render starts it,
 * pause stops it; both are told to the video listener.
 */
public class XNativeView extends FrameLayout {
    private final TextView label;
    private NativeResponse item;
    private INativeVideoListener listener;
    private boolean playing;
    public boolean mute;
    public boolean showProgress;

    public XNativeView(Context context) {
        super(context);
        setBackgroundColor(Color.parseColor("#212121"));
        label = new TextView(context);
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(-1, -1));
    }

    public void setNativeItem(NativeResponse item) {
        this.item = item;
    }

    public void setNativeVideoListener(INativeVideoListener listener) {
        this.listener = listener;
    }

    public void render() {
        label.setText("\u25B6 " + (item != null ? item.getTitle() : ""));
        playing = true;
        if (listener != null) {
            listener.onRenderingStart();
        }
    }

    public void pause() {
        if (playing && listener != null) {
            listener.onPause();
        }
        playing = false;
    }

    public void setVideoMute(boolean mute) {
        this.mute = mute;
    }

    public void setShowProgress(boolean show) {
        showProgress = show;
    }

    public void setProgressBarColor(int color) {
    }

    public void setProgressBackgroundColor(int color) {
    }

    public void setProgressHeightInDp(int dp) {
    }
}
