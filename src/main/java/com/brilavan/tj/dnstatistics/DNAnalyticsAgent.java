package com.brilavan.tj.dnstatistics;

import com.brilavan.tj.dnstatistics.config.EventTracker;

import java.util.Map;

/**
 * Static facade of the analytics for other parts.
 */
public class DNAnalyticsAgent {

    /**
     * Tracks an event with its parameters (white list, count rules, store, upload).
     */
    public static void trackEvents(String eventName, Map<String, Object> params) {
        // Same path as TrackServiceImpl.reportEvent.
        EventTracker.getInstance().trackEvent(eventName, params);
    }
}
