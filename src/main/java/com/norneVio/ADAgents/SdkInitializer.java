package com.norneVio.ADAgents;

import static com.norneVio.adapter.MobivistaAdapter.TAG;

import android.text.TextUtils;

import com.brilavan.ad.common.AdCoordinator;
import com.brilavan.core.common.utils.Logger;
import com.mbridge.msdk.MBridgeSDK;
import com.mbridge.msdk.out.MBridgeSDKFactory;

/**
 * Starts the Mintegral SDK with the app id and key of its ad source, once; an empty app id is
 * ignored.
 */
public class SdkInitializer {
    private static boolean inited;

    public static synchronized void init(String appId, String appKey) {
        // An empty app id returns without setting the flag, so a later call with a real id can
        // still start the SDK.
        if (inited || TextUtils.isEmpty(appId)) {
            return;
        }
        // The flag is set before the SDK call, so if init throws it is not attempted again.
        inited = true;
        Logger.d(TAG, "MVAgent init appId=" + appId);
        MBridgeSDK sdk = MBridgeSDKFactory.getMBridgeSDK();
        sdk.init(sdk.getMBConfigurationMap(appId, appKey), AdCoordinator.getAdManager().getApplication());
    }
}
