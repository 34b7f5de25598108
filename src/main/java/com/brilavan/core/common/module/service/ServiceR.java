package com.brilavan.core.common.module.service;

import com.brilavan.core.common.service.api.PayRecordService;

/**
 * Pay record service for the pay limit.
 */
public interface ServiceR extends PayRecordService {
}
