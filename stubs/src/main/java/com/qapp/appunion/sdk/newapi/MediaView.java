// Stand-in for the union network SDK (com.qapp.appunion.sdk): its video media view.
package com.qapp.appunion.sdk.newapi;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A plain dark video box with a play mark. prepare() starts playback and reports it to the native
 * ad's video listener; the sound starts off.
 */
public class MediaView extends FrameLayout {
    private NativeAd.NativeAdVideoListener listener;
    private boolean voiceOpen;

    public MediaView(Context context) {
        super(context);
        setBackgroundColor(Color.parseColor("#303030"));
        TextView play = new TextView(context);
        play.setText("\u25B6");
        play.setTextColor(Color.WHITE);
        play.setTextSize(24);
        addView(play, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    void setListener(NativeAd.NativeAdVideoListener listener) {
        this.listener = listener;
    }

    public void prepare() {
        if (listener != null) {
            listener.onVideoLoaded();
            listener.onVideoPlayStart();
        }
    }

    public void setVoiceOpen(boolean open) {
        voiceOpen = open;
    }

    public boolean isVoiceOpen() {
        return voiceOpen;
    }
}
