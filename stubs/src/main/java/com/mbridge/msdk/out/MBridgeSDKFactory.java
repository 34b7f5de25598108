// Stand-in for the Mintegral SDK's factory of its start-up object (com.mbridge.msdk.out.MBridgeSDKFactory).
package com.mbridge.msdk.out;

import com.mbridge.msdk.MBridgeSDK;

/** Hands out the one MBridgeSDK of the process. */
public class MBridgeSDKFactory {
    private static final MBridgeSDK sdk = new MBridgeSDK();

    public static MBridgeSDK getMBridgeSDK() {
        return sdk;
    }
}
