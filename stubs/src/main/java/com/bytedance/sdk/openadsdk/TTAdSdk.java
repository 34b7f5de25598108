// Stand-in for the Pangle SDK's entry point: start it for an app, then get its ad manager.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

/**
 * Starts the SDK for the app id in the config: an app the service knows starts it (ads can then be
 * requested), any other fails. The answer comes on the main looper.
 */
public class TTAdSdk {
    static volatile boolean started;
    private static TTAdConfig startedConfig;
    private static final TTAdManager manager = new TTAdManager();

    public interface InitCallback {
        void success();

        void fail(int code, String message);
    }

    public static void init(Context context, final TTAdConfig config, final InitCallback callback) {
        final boolean known = AdServer.apps.contains(config.getAppId());
        if (known) {
            started = true;
            startedConfig = config;
        }
        AdServer.post(new Runnable() {
            @Override
            public void run() {
                if (known) {
                    callback.success();
                } else {
                    callback.fail(4001, "app " + config.getAppId() + " is not registered");
                }
            }
        });
    }

    /** The config the SDK started with, null while it has not started. */
    public static TTAdConfig getStartedConfig() {
        return startedConfig;
    }

    public static TTAdManager getAdManager() {
        return manager;
    }
}
