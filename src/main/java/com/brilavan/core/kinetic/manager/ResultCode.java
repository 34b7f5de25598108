package com.brilavan.core.kinetic.manager;

/**
 * Outcome of a native config fetch; the ordinal is the code the native side passes to
 * CoreManager.onCallBackResult.
 */
public enum ResultCode {
    /**
     * Keep this order: the native side sends the ordinal, so new codes go only at the end.
     */
    SUCCESS, FAIL_EXPIRES, FAIL_NET, FAIL_CONNECT_ERROR
}
