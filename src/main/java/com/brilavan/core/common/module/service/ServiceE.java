package com.brilavan.core.common.module.service;

import android.app.Application;

import java.util.HashMap;

/**
 * Reports an ad-data event.
 */
public interface ServiceE {
    /**
     * params carries the event's fields under eventId.
     */
    void reportEvent(Application application, String eventId, HashMap<String, Object> params);
}
