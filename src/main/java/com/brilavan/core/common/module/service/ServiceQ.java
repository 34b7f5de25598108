package com.brilavan.core.common.module.service;

import com.brilavan.core.common.service.api.ModuleLifecycle;

/**
 * Late module: inited after the gate.
 */
public interface ServiceQ extends ModuleLifecycle {
}
