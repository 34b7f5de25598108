package com.brilavan.core.common.module.service;

/**
 * Unused service slot.
 */
public interface ServiceF {
}
