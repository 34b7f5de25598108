/*
 * Runs EventStore.queryAndSend again and again on a java.util.Timer background thread. The first
 * run comes one interval after startReporting, and the interval is DnDataUtils.getBdGap seconds.
 * stopReporting cancels the timer and sets it to null.
 */
package com.brilavan.tj.dnstatistics.config;

import com.brilavan.core.common.utils.Logger;
import com.brilavan.tj.dnstatistics.data.DnDataUtils;
import com.brilavan.tj.dnstatistics.storage.EventStore;

import java.util.Timer;
import java.util.TimerTask;

public class ReportTimer {
    private static ReportTimer instance = null;
    /**
     * Becomes null after stopReporting and is created again by the next startReporting.
     */
    private Timer timer;

    private ReportTimer() {
        if (timer == null) {
            timer = new Timer();
        }
    }

    public static ReportTimer getInstance() {
        if (instance == null) {
            instance = new ReportTimer();
        }
        return instance;
    }

    public void startReporting() {
        // A stopped timer cannot schedule again, so a start after stopReporting makes a new one.
        if (timer == null) {
            timer = new Timer();
        }
        // The gap is read once, when the task is scheduled. A gap of 60 gives a 60000 ms delay and
        // period. Timer.schedule throws IllegalArgumentException for a period of 0 or less. Each
        // call adds another repeating task to the same timer.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Logger.i("tj-dnstatistics", "timer start check.");
                EventStore.getInstance().queryAndSend();
            }
        }, DnDataUtils.getInstance().getBdGap() * 1000,
                DnDataUtils.getInstance().getBdGap() * 1000);
    }

    public void stopReporting() {
        if (timer != null) {
            // cancel drops the scheduled tasks, though a task that is already running finishes
            // first.
            timer.cancel();
            timer = null;
        }
    }
}
