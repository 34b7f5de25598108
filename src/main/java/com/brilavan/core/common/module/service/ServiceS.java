package com.brilavan.core.common.module.service;

import com.brilavan.core.common.service.api.ModuleLifecycle;

/**
 * Optional module: main process only, inited when DbConfig enables it.
 */
public interface ServiceS extends ModuleLifecycle {
}
