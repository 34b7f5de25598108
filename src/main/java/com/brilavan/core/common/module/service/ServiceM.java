package com.brilavan.core.common.module.service;

/**
 * Told whether a special pay channel is present.
 */
public interface ServiceM {
    /**
     * hasSpecial is false when no special pay channel exists.
     */
    void onResult(boolean hasSpecial);
}
