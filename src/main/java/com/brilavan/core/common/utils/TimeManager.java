package com.brilavan.core.common.utils;

import android.os.SystemClock;

import java.util.Date;

/**
 * The clock that analytics events are stamped with. It runs on the device clock; dataStatus
 * tells that the clock has been set up (initTime), so event times count as trusted.
 */
public class TimeManager {

    private static final TimeManager instance = new TimeManager();

    /**
     * volatile so that a change made on one thread is seen by threads stamping events.
     */
    public volatile boolean dataStatus;

    public static TimeManager getInstance() {
        return instance;
    }

    public void initTime() {
        dataStatus = true;
    }

    public Date getCurrentDate() {
        return new Date(System.currentTimeMillis());
    }

    /**
     * This clock is monotonic and counts deep sleep. The wall clock of getCurrentDate can jump
     * instead.
     */
    public long getElapsedRealTime() {
        return SystemClock.elapsedRealtime();
    }
}
