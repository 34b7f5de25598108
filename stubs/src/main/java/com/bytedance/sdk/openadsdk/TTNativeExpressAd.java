// Stand-in for the Pangle SDK's express (template) ad: the SDK renders the whole ad view itself.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * render() builds the ad view at the size asked for (dp; no height: 3/5 of the width) and answers
 * rendered, or fails when the creative has no title. A tap on the view is a click, its first
 * attachment a show; the corner mark opens the dislike dialog when a dislike callback is set.
 */
public class TTNativeExpressAd extends ServedAd {
    private final Context context;
    private final AdSlot adSlot;
    private ExpressAdInteractionListener listener;
    private TTAdDislike dislike;

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String message, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    public interface ExpressVideoAdListener {
        void onVideoLoad();

        void onVideoError(int errorCode, int extraCode);

        void onVideoAdStartPlay();

        void onVideoAdPaused();

        void onVideoAdContinuePlay();

        void onProgressUpdate(long current, long duration);

        void onVideoAdComplete();

        void onClickRetry();
    }

    TTNativeExpressAd(Context context, AdSlot adSlot, AdServer.Slot slot, String requestId) {
        super(adSlot.getCodeId(), slot, requestId);
        this.context = context;
        this.adSlot = adSlot;
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        dislike = new TTAdDislike(activity);
        dislike.setDislikeInteractionCallback(callback);
    }

    /** The stand-in plays no video, so it has nothing to tell this listener. */
    public void setVideoAdListener(ExpressVideoAdListener listener) {
    }

    public void setCanInterruptVideoPlay(boolean canInterrupt) {
    }

    public void render() {
        final float width = adSlot.getExpressViewAcceptedWidth() > 0 ? adSlot.getExpressViewAcceptedWidth() : 320;
        final float height = adSlot.getExpressViewAcceptedHeight() > 0 ? adSlot.getExpressViewAcceptedHeight() : width * 3 / 5;
        float density = context.getResources().getDisplayMetrics().density;
        final FrameLayout view = new FrameLayout(context);
        View creative = creativeView(context);
        view.addView(creative, new FrameLayout.LayoutParams(Math.round(width * density), Math.round(height * density)));
        creative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClicked(view, getInteractionType());
            }
        });
        TextView mark = new TextView(context);
        mark.setText("\u2715");
        mark.setTextColor(Color.WHITE);
        mark.setTag("dislike");
        mark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dislike != null) {
                    dislike.showDislikeDialog();
                }
            }
        });
        view.addView(mark, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        onAttached(view, new Runnable() {
            @Override
            public void run() {
                listener.onAdShow(view, getInteractionType());
            }
        });
        AdServer.post(new Runnable() {
            @Override
            public void run() {
                if (slot.title == null) {
                    listener.onRenderFail(view, "nothing to render", 107);
                } else {
                    listener.onRenderSuccess(view, width, height);
                }
            }
        });
    }

    public void destroy() {
        dislike = null;
    }
}
