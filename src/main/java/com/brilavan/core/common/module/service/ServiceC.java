package com.brilavan.core.common.module.service;

import com.brilavan.core.common.service.api.ModuleLifecycle;

/**
 * Extra module.
 */
public interface ServiceC extends ModuleLifecycle {
}
