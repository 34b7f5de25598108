// Stand-in for the union network SDK (com.qapp.appunion.sdk): banner ads.
package com.qapp.appunion.sdk.newapi.banner;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qapp.appunion.sdk.AdServer;

/**
 * Loads a banner for a slot: a plain strip with the ad's title and a close mark. It reports the
 * show once on screen, clicks on the strip and the close mark.
 */
public class BannerAd {
    private final Context context;
    private final String code;
    private String positionName;

    public interface BannerListener {
        void onBannerLoaded(View view);

        void onBannerShow();

        void onBannerClose();

        void onBannerClicked();

        void onBannerLoadFail(String message);
    }

    public BannerAd(Context context, String code) {
        this.context = context;
        this.code = code;
    }

    public void setPostionName(String positionName) {
        this.positionName = positionName;
    }

    public void loadAd(final BannerListener listener) {
        AdServer.request(code, new AdServer.Answer() {
            @Override
            public void onSlot(AdServer.Slot slot) {
                FrameLayout banner = new FrameLayout(context);
                banner.setBackgroundColor(Color.parseColor("#2E7D32"));
                banner.setContentDescription("banner " + positionName);
                TextView title = new TextView(context);
                title.setText(slot.title);
                title.setTextColor(Color.WHITE);
                title.setGravity(Gravity.CENTER);
                banner.addView(title, new FrameLayout.LayoutParams(-1, (int) (50 * context.getResources().getDisplayMetrics().density)));
                TextView close = new TextView(context);
                close.setText("\u2715");
                close.setTextColor(Color.WHITE);
                close.setTag("close");
                banner.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.END | Gravity.TOP));
                banner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onBannerClicked();
                    }
                });
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onBannerClose();
                    }
                });
                banner.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                        listener.onBannerShow();
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                    }
                });
                listener.onBannerLoaded(banner);
            }

            @Override
            public void onError(String message) {
                listener.onBannerLoadFail(message);
            }
        });
    }
}
