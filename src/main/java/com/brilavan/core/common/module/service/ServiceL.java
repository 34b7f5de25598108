package com.brilavan.core.common.module.service;

import com.brilavan.core.common.service.api.ModuleLifecycle;

/**
 * Result module: also receives activity results.
 */
public interface ServiceL extends ModuleLifecycle {
}
