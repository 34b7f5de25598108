// Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api): a draw (vertical video feed) ad.
package com.kwad.sdk.api;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.kwad.sdk.AdServer;

/**
 * A draw ad's view: a dark frame with a play mark and the ad's title that starts playing, and is
 * shown, when attached to a window; a click on it is the ad's click.
 */
public class KsDrawAd {
    private final AdServer.Slot slot;
    private AdInteractionListener listener;

    public interface AdInteractionListener {
        void onAdClicked();

        void onAdShow();

        void onVideoPlayStart();

        void onVideoPlayResume();

        void onVideoPlayPause();

        void onVideoPlayEnd();

        void onVideoPlayError();
    }

    KsDrawAd(AdServer.Slot slot) {
        this.slot = slot;
    }

    public void setAdInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public View getDrawView(Context context) {
        TextView view = new TextView(context);
        view.setText("\u25B6 " + slot.title);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.parseColor("#4A148C"));
        view.setGravity(Gravity.CENTER);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClicked();
            }
        });
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                listener.onAdShow();
                if (slot.playError) {
                    listener.onVideoPlayError();
                } else {
                    listener.onVideoPlayStart();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                listener.onVideoPlayPause();
            }
        });
        return view;
    }
}
