// Stand-in for the Mintegral SDK (com.mbridge.msdk): the view a native ad's video plays in, or its picture shows in.
package com.mbridge.msdk.nativex.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mbridge.msdk.out.Campaign;
import com.mbridge.msdk.out.OnMBMediaViewListener;

/**
 * Shows the campaign's video as a dark 16:9 screen with a play mark and the ad's title, or the
 * picture of an image campaign; a click on it is a video click. Destroyed, it shows nothing more.
 */
public class MBMediaView extends FrameLayout {
    private OnMBMediaViewListener listener;
    private Campaign campaign;

    public MBMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * These three setters do nothing in this stub; in Mintegral they set video refresh, looping
     * and the progress bar.
     */
    public void setAllowVideoRefresh(boolean allow) {
    }

    public void setAllowLoopPlay(boolean allow) {
    }

    public void setProgressVisibility(boolean visible) {
    }

    public void setNativeAd(Campaign ad) {
        campaign = ad;
        removeAllViews();
        setBackgroundColor(Color.parseColor("#37474F"));
        if (ad.getType() != 3) {
            ImageView picture = new ImageView(getContext());
            picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(getContext()).load(ad.getImageUrl()).into(picture);
            addView(picture, new LayoutParams(-1, -1));
        } else {
            TextView screen = new TextView(getContext());
            screen.setText("\u25B6  " + ad.getAppName());
            screen.setTextColor(Color.WHITE);
            screen.setGravity(Gravity.CENTER);
            addView(screen, new LayoutParams(-1, -1));
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && campaign != null) {
                    listener.onVideoAdClicked(campaign);
                }
            }
        });
    }

    public void setOnMediaViewListener(OnMBMediaViewListener listener) {
        this.listener = listener;
    }

    public void destory() {
        campaign = null;
        removeAllViews();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        super.onMeasure(widthMeasureSpec, width > 0 ? MeasureSpec.makeMeasureSpec(width * 9 / 16, MeasureSpec.EXACTLY) : heightMeasureSpec);
    }
}
