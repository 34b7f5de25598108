// Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api): start-up and the ad loader.
package com.kwad.sdk.api;

import android.content.Context;

import com.kwad.sdk.AdServer;

/**
 * Starts the SDK with its app id and hands out the loader; loads before the start fail.
 */
public class KsAdSDK {
    private static final KsLoadManager loadManager = new KsLoadManager();

    public static void init(Context context, SdkConfig config) {
        AdServer.appId = config.appId;
        AdServer.reports.add("init " + config.appId);
    }

    public static KsLoadManager getLoadManager() {
        return loadManager;
    }

    /**
     * A fixed string in this stub; the real SDK returns its version.
     */
    public static String getSDKVersion() {
        return "stand-in";
    }
}
