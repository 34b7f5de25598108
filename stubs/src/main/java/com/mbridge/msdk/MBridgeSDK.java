// Stand-in for the Mintegral SDK's start-up interface (com.mbridge.msdk.MBridgeSDK).
package com.mbridge.msdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** Starts the network with the app id and key put in its configuration map. */
public class MBridgeSDK {
    private static final String APP_ID = "app_id";
    private static final String APP_KEY = "app_key";

    public Map<String, String> getMBConfigurationMap(String appId, String appKey) {
        Map<String, String> map = new HashMap<>();
        map.put(APP_ID, appId);
        map.put(APP_KEY, appKey);
        return map;
    }

    public void init(Map<String, String> map, Context context) {
        AdServer.init(context, map.get(APP_ID), map.get(APP_KEY));
    }
}
