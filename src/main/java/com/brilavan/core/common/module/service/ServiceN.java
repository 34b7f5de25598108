package com.brilavan.core.common.module.service;

/**
 * Hook run when the ad module releases.
 */
public interface ServiceN {
    /**
     * Runs when the ad module releases; takes no arguments.
     */
    void release();
}
