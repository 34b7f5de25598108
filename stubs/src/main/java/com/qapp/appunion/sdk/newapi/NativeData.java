// Stand-in for the union network SDK (com.qapp.appunion.sdk): one native ad.
package com.qapp.appunion.sdk.newapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.qapp.appunion.sdk.AdServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One native ad of a slot: its texts, picture, logo and (for video) media view. registerView makes
 * the given views report clicks and reports the show once the group is on screen.
 */
public class NativeData {
    private final AdServer.Slot slot;
    private final MediaView mediaView;
    private NativeAd.NativeAdDownloadListener downloadListener;
    private boolean destroyed;

    NativeData(Context context, AdServer.Slot slot) {
        this.slot = slot;
        this.mediaView = "video".equals(slot.renderType) ? new MediaView(context) : null;
    }

    public String getRenderType() {
        return slot.renderType;
    }

    /** 1 for a mini-video ad, else 0. */
    public int getType() {
        return "miniVideo".equals(slot.renderType) ? 1 : 0;
    }

    public String getIconUrl() {
        return slot.imageUrl;
    }

    public Bitmap getLogo() {
        Bitmap logo = Bitmap.createBitmap(26, 10, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.parseColor("#FF8800"));
        return logo;
    }

    public String getTittle() {
        return slot.title;
    }

    public String getDesc() {
        return slot.desc;
    }

    public String getButtonDesc() {
        return "立即下载";
    }

    public MediaView getMediaView() {
        return mediaView;
    }

    public List<String> getImgList() {
        return slot.imageUrl == null ? new ArrayList<String>() : Collections.singletonList(slot.imageUrl);
    }

    public void setVideoListener(NativeAd.NativeAdVideoListener listener) {
        if (mediaView != null) {
            mediaView.setListener(listener);
        }
    }

    public void setDownLoadListener(NativeAd.NativeAdDownloadListener listener) {
        downloadListener = listener;
    }

    /** A click starts the app download: progress 0, then 100, then finished. */
    public void registerView(final ViewGroup group, List<View> clickViews, final NativeAd.NativeAdInteractionListener listener) {
        for (View view : clickViews) {
            if (view == null) {
                continue;
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (destroyed) {
                        return;
                    }
                    listener.onClick();
                    if (downloadListener != null) {
                        downloadListener.onDownloadStart(slot.title);
                        downloadListener.onDownloading(100, slot.title);
                        downloadListener.onDownloadFinish(slot.title);
                    }
                }
            });
        }
        AdServer.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && group.isAttachedToWindow()) {
                    listener.onShow();
                }
            }
        });
    }

    public void destroyAd(boolean release) {
        destroyed = true;
    }
}
