package com.brilavan.track.manager.report;

import com.brilavan.core.common.utils.PrefsManager;

/**
 * Starts the 24-hour window of the key-behaviour rules (loops 5 and 6 keep their own; time type 4
 * counts the online time within it) at the first start.
 */
public class ReportHelper {
    private static ReportHelper instance;

    private ReportHelper() {
    }

    public static ReportHelper getInstance() {
        if (instance == null) {
            instance = new ReportHelper();
        }
        return instance;
    }

    public void init() {
        // 0 means not started; only the first start writes, so the window runs from that start.
        if (PrefsManager.getLong("MMKV_IS_24_hours", 0) == 0) {
            PrefsManager.putLong("MMKV_IS_24_hours", System.currentTimeMillis());
        }
    }
}
