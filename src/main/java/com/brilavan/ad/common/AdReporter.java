package com.brilavan.ad.common;

import com.brilavan.core.common.utils.Logger;
import com.brilavan.core.kinetic.jni.UmengNative;

import java.util.HashMap;

/**
 * Counts loads, shows and clicks of ad items by type, and reports an item clicked again and again.
 */
public class AdReporter {
    /**
     * One shared instance for the process; nothing in this class resets the counts.
     */
    private static final AdReporter instance = new AdReporter();
    private final HashMap<String, Integer> counts = new HashMap<>();

    public static AdReporter getInstance() {
        return instance;
    }

    /**
     * Synchronized so that the read-then-put on the plain HashMap cannot lose a count when it is
     * called from several threads. Keys look like "show_plaque".
     */
    private synchronized void count(String kind, String type) {
        String key = kind + "_" + type;
        Integer n = counts.get(key);
        counts.put(key, n == null ? 1 : n + 1);
        Logger.d("ad-manager", "AdReporter " + key + " = " + counts.get(key));
    }

    public void recordLoad(String type) {
        count("load", type);
    }

    public void reportShow(String type) {
        count("show", type);
    }

    public void reportClick(String type) {
        count("click", type);
    }

    /**
     * The map holds sid, pos, clickNum and type.
     */
    public void reportClickCount(HashMap<String, String> params) {
        UmengNative.event("ad_click_num", params);
    }
}
