// Stand-in for the Baidu ad SDK (com.baidu.mobads.sdk.api): loads express and feed native ads.
package com.baidu.mobads.sdk.api;

import android.content.Context;

import com.baidu.mobads.sdk.AdServer;

import java.util.Collections;
import java.util.List;

/**
 * Loads one slot's native ads from the ad server: express ads the SDK renders itself, or feed ads
 * the app renders from their data.
 */
public class BaiduNativeManager {
    private final Context context;
    private final String code;

    public interface ExpressAdListener {
        void onNativeLoad(List<ExpressResponse> ads);

        void onNoAd(int code, String message);

        void onLpClosed();

        void onNativeFail(int code, String message);

        void onVideoDownloadSuccess();

        void onVideoDownloadFailed();
    }

    public interface FeedAdListener {
        void onNativeLoad(List<NativeResponse> ads);

        void onNativeFail(int code, String message);

        void onVideoDownloadSuccess();

        void onVideoDownloadFailed();

        void onLpClosed();

        void onNoAd(int code, String message);
    }

    public BaiduNativeManager(Context context, String code) {
        this.context = context;
        this.code = code;
    }

    public void loadExpressAd(RequestParameters parameters, final ExpressAdListener listener) {
        AdServer.request(code, new AdServer.Answer() {
            @Override
            public void onSlot(AdServer.Slot slot) {
                listener.onNativeLoad(Collections.singletonList(new ExpressResponse(context, code, slot)));
            }

            @Override
            public void onError(int error, String message) {
                if (error == AdServer.ERROR_NO_AD) {
                    listener.onNoAd(error, message);
                } else {
                    listener.onNativeFail(error, message);
                }
            }
        });
    }

    public void loadFeedAd(RequestParameters parameters, final FeedAdListener listener) {
        AdServer.request(code, new AdServer.Answer() {
            @Override
            public void onSlot(AdServer.Slot slot) {
                listener.onNativeLoad(Collections.singletonList(new NativeResponse(context, code, slot)));
            }

            @Override
            public void onError(int error, String message) {
                if (error == AdServer.ERROR_NO_AD) {
                    listener.onNoAd(error, message);
                } else {
                    listener.onNativeFail(error, message);
                }
            }
        });
    }
}
