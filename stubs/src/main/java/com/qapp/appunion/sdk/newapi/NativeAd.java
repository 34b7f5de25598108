// Stand-in for the union network SDK (com.qapp.appunion.sdk): native ad loading and its listeners.
package com.qapp.appunion.sdk.newapi;

import android.content.Context;

import com.qapp.appunion.sdk.AdServer;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads native ads for one slot code from the ad server.
 */
public class NativeAd {
    private final Context context;
    private final String code;

    public interface NativeAdLoadListener {
        void loadFailed(String message);

        void loadSuccess(List<NativeData> list);
    }

    public interface NativeAdInteractionListener {
        void onShow();

        void onError();

        void onClick();
    }

    public interface NativeAdVideoListener {
        void onVideoLoaded();

        void onVideoLoadFailed(String message);

        void onVideoPlayStart();

        void onVideoPlayFinish();

        void onVideoPause();

        void onVideoPlayError(String message);
    }

    public interface NativeAdDownloadListener {
        void onInstalled(String packageName, String appName);

        void onDownloadStart(String appName);

        void onDownloading(int progress, String appName);

        void onDownloadFinish(String appName);

        void onDownloadFailed(String appName, String message);
    }

    public NativeAd(Context context, String code) {
        this.context = context;
        this.code = code;
    }

    String getCode() {
        return code;
    }

    /** count ads of the slot; the ad server's error otherwise. */
    public void loadAd(final int count, final NativeAdLoadListener listener) {
        AdServer.request(code, new AdServer.Answer() {
            @Override
            public void onSlot(AdServer.Slot slot) {
                List<NativeData> list = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    list.add(new NativeData(context, slot));
                }
                listener.loadSuccess(list);
            }

            @Override
            public void onError(String message) {
                listener.loadFailed(message);
            }
        });
    }
}
