package com.brilavan.core.common.module.service;

import com.brilavan.core.common.service.api.ModuleLifecycle;

/**
 * Main module: main process only.
 */
public interface ServiceT extends ModuleLifecycle {
}
