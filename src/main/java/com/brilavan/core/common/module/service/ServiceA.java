package com.brilavan.core.common.module.service;

import com.brilavan.core.common.service.api.ModuleLifecycle;

/**
 * Base module: every lifecycle callback, in every process.
 */
public interface ServiceA extends ModuleLifecycle {
}
