package com.brilavan.core.common.module.service;

/**
 * Hook run when the ad module pauses.
 */
public interface ServiceD {
    /**
     * Runs when the ad module pauses; takes no arguments.
     */
    void pause();
}
