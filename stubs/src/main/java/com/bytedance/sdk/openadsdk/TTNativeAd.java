// Stand-in for the Pangle SDK's native (self-rendered) ad: its texts and pictures, shown in the app's own views.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;

/**
 * The app shows the texts and pictures in its own views and registers them: a tap on a click view
 * or a creative view is reported as such, the container's first attachment as the show.
 */
public class TTNativeAd extends ServedAd {

    public interface AdInteractionListener {
        void onAdClicked(View view, TTNativeAd ad);

        void onAdCreativeClick(View view, TTNativeAd ad);

        void onAdShow(TTNativeAd ad);
    }

    TTNativeAd(AdSlot adSlot, AdServer.Slot slot, String requestId) {
        super(adSlot.getCodeId(), slot, requestId);
    }

    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                           final AdInteractionListener listener) {
        for (final View view : clickViews) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAdClicked(v, TTNativeAd.this);
                }
            });
        }
        for (final View view : creativeViews) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAdCreativeClick(v, TTNativeAd.this);
                }
            });
        }
        onAttached(container, new Runnable() {
            @Override
            public void run() {
                listener.onAdShow(TTNativeAd.this);
            }
        });
    }

    public void registerViewForInteraction(ViewGroup container, View creativeView, AdInteractionListener listener) {
        registerViewForInteraction(container, Collections.<View>emptyList(), Collections.singletonList(creativeView), listener);
    }

    /** The network's small "ad" mark. */
    public Bitmap getAdLogo() {
        // A plain gray 36x18 bitmap in this stub; the real SDK returns the network's logo image.
        Bitmap logo = Bitmap.createBitmap(36, 18, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.GRAY);
        return logo;
    }

    public String getTitle() {
        return slot.title;
    }

    public String getDescription() {
        return "\u5e7f\u544a " + code;
    }

    public String getButtonText() {
        return "\u4e0b\u8f7d";
    }

    public TTImage getIcon() {
        return slot.imageUrl == null ? null : new TTImage(slot.imageUrl);
    }

    public List<TTImage> getImageList() {
        return slot.imageUrl == null ? Collections.<TTImage>emptyList() : Collections.singletonList(new TTImage(slot.imageUrl));
    }

    public TTAdDislike getDislikeDialog(Activity activity) {
        return new TTAdDislike(activity);
    }
}
