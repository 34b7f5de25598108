package com.brilavan.core.common.module.service;

import com.brilavan.core.common.service.api.ModuleLifecycle;

/**
 * Intent module: also receives activity results and new intents.
 */
public interface ServiceJ extends ModuleLifecycle {
}
