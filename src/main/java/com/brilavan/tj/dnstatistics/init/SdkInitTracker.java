package com.brilavan.tj.dnstatistics.init;

/**
 * Times of the analytics start: initTime is set when EventTracker.init runs (uploads wait up to
 * 60 s after it for the device ids), lastMarkTime by DnDataUtils.markTime.
 */
public class SdkInitTracker {
    private static final SdkInitTracker instance = new SdkInitTracker();
    /**
     * volatile, so a write from one thread is seen by reads on others without a lock; 0 until set.
     */
    public volatile long initTime;
    public volatile long lastMarkTime;

    public static SdkInitTracker getInstance() {
        return instance;
    }
}
