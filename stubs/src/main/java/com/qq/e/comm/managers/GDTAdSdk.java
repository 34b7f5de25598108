// Stand-in for the GDT ad SDK (com.qq.e.*): SDK start.
package com.qq.e.comm.managers;

import android.content.Context;

/**
 * Starts the SDK for an app id; until then every ad request fails. An empty id starts nothing.
 */
public class GDTAdSdk {
    public static String appId;

    public static void init(Context context, String id) {
        if (id != null && !id.isEmpty()) {
            appId = id;
        }
    }
}
