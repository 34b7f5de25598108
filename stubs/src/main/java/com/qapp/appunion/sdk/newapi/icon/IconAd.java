// Stand-in for the union network SDK (com.qapp.appunion.sdk): icon ads.
package com.qapp.appunion.sdk.newapi.icon;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.qapp.appunion.sdk.newapi.MediaView;
import com.qapp.appunion.sdk.newapi.NativeAd;
import com.qapp.appunion.sdk.newapi.NativeData;
import com.qapp.appunion.sdk.newapi.NativeLikeData;

import java.util.List;

/**
 * Loads an icon ad for a slot: a small square with the ad's title. A mini-video icon carries its
 * MediaView as tag and has liked ads loaded with it. It reports the show once on screen, and each
 * click with the ad clicked.
 */
public class IconAd {
    private final Context context;
    private final String code;
    private final NativeLikeData likeData = new NativeLikeData();
    private String positionName;

    public interface IconListener {
        void onAdLoadFail(String message);

        void onAdLoaded(View view);

        void onAdShow();

        void onAdClicked(NativeData data);

        void onAdError();
    }

    public IconAd(Context context, String code) {
        this.context = context;
        this.code = code;
    }

    public void setPostionName(String positionName) {
        this.positionName = positionName;
    }

    public NativeLikeData getNativeLikeData() {
        return likeData;
    }

    public void loadAd(final IconListener listener) {
        final NativeAd nativeAd = new NativeAd(context, code);
        nativeAd.loadAd(1, new NativeAd.NativeAdLoadListener() {
            @Override
            public void loadFailed(String message) {
                listener.onAdLoadFail(message);
            }

            @Override
            public void loadSuccess(List<NativeData> list) {
                final NativeData data = list.get(0);
                TextView icon = new TextView(context);
                icon.setText(data.getTittle());
                icon.setGravity(Gravity.CENTER);
                icon.setTextColor(Color.WHITE);
                icon.setBackgroundColor(Color.parseColor("#6A1B9A"));
                icon.setContentDescription("icon " + positionName);
                if (data.getType() == 1) {
                    icon.setTag(new MediaView(context));
                    likeData.loadAd(nativeAd);
                }
                icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAdClicked(data);
                    }
                });
                icon.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                        listener.onAdShow();
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                    }
                });
                listener.onAdLoaded(icon);
            }
        });
    }
}
