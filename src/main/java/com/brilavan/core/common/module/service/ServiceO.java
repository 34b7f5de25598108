package com.brilavan.core.common.module.service;

import com.brilavan.core.common.module.callback.FinishCallback;
import com.brilavan.core.common.service.api.ModuleLifecycle;

/**
 * Gate module: the SDK's main init waits for its finish callback.
 */
public interface ServiceO extends ModuleLifecycle {
    /**
     * The gate reports passing through this callback, which the main init waits for.
     */
    void setFinishCallback(FinishCallback callback);
}
