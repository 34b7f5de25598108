package com.brilavan.core.common.module.service;

/**
 * Hook run when the ad module refreshes.
 */
public interface ServiceG {
    /**
     * Runs when the ad module refreshes; takes no arguments.
     */
    void refresh();
}
