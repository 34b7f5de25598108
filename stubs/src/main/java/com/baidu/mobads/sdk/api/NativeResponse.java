// Stand-in for the Baidu ad SDK (com.baidu.mobads.sdk.api): a feed (self-render) ad's data.
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.baidu.mobads.sdk.AdServer;

import java.util.List;

/**
 * A feed ad's texts, pictures and video, which the app renders; the app registers its views so
 * that clicks on them and their exposure reach the SDK.
 */
public class NativeResponse {
    private final Context context;
    private final String code;
    private final AdServer.Slot slot;
    private boolean exposed;

    public interface AdShakeViewListener {
        void onDismiss();
    }

    public interface AdInteractionListener {
        void onAdClick();

        void onADExposed();

        void onADExposureFailed(int reason);

        void onADStatusChanged();

        void onAdUnionClick();
    }

    NativeResponse(Context context, String code, AdServer.Slot slot) {
        this.context = context;
        this.code = code;
        this.slot = slot;
    }

    public String getTitle() {
        return slot.title;
    }

    public String getDesc() {
        return slot.desc;
    }

    public String getIconUrl() {
        return slot.iconUrl;
    }

    public String getImageUrl() {
        return slot.imageUrl;
    }

    public List<String> getMultiPicUrls() {
        return slot.multiPicUrls;
    }

    public String getVideoUrl() {
        return slot.videoUrl;
    }

    public boolean isNeedDownloadApp() {
        return slot.download;
    }

    /** The "shake the phone" badge of ads that have one, else null. */
    public View renderShakeView(int width, int height, AdShakeViewListener listener) {
        if (!slot.shake) {
            return null;
        }
        TextView view = new TextView(context);
        view.setText("\u6447\u4e00\u6447");
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.parseColor("#C0E65100"));
        view.setGravity(Gravity.CENTER);
        view.setTag("shake");
        return view;
    }

    /** Clicks on the click views are the ad's clicks; the view's first attachment its exposure. */
    public void registerViewForInteraction(final View view, List<View> clickViews, List<View> creativeViews,
                                           final AdInteractionListener listener) {
        for (View click : clickViews) {
            if (click != null) {
                click.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAdClick();
                    }
                });
            }
        }
        final Runnable expose = new Runnable() {
            @Override
            public void run() {
                if (!exposed) {
                    exposed = true;
                    listener.onADExposed();
                }
            }
        };
        if (view.isAttachedToWindow()) {
            AdServer.post(expose);
        } else {
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    expose.run();
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
        }
    }

    public String getECPMLevel() {
        return slot.ecpmLevel;
    }

    public void biddingSuccess(String price) {
        AdServer.reports.add("win " + code + " " + price);
    }

    public void biddingFail(String reason) {
        AdServer.reports.add("loss " + code + " " + reason);
    }
}
