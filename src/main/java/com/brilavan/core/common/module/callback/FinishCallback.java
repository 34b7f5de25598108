package com.brilavan.core.common.module.callback;

/**
 * Called by the gate module when its gate (privacy, permissions) is passed.
 */
public interface FinishCallback {
    /**
     * The SDK's main init resumes from this call.
     */
    void onFinish();
}
