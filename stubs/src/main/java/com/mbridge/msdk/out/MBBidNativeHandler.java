// Stand-in for the Mintegral SDK (com.mbridge.msdk): a native ad loaded by a bid token.
package com.mbridge.msdk.out;

import android.content.Context;

import java.util.Map;

/**
 * A native handler that loads the ad a won bid's token stands for.
 */
public class MBBidNativeHandler extends MBNativeHandler {
    public MBBidNativeHandler(Map<String, Object> properties, Context context) {
        super(properties, context);
    }

    public void bidLoad(String token) {
        load(token);
    }
}
