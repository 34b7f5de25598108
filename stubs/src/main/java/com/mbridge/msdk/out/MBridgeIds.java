// Stand-in for the Mintegral SDK (com.mbridge.msdk): the ids a callback is about.
package com.mbridge.msdk.out;

/**
 * The unit and request a callback is about.
 */
public class MBridgeIds {
    private final String unitId;
    private final String requestId;

    public MBridgeIds(String unitId, String requestId) {
        this.unitId = unitId;
        this.requestId = requestId;
    }

    @Override
    public String toString() {
        return unitId + "/" + requestId;
    }
}
