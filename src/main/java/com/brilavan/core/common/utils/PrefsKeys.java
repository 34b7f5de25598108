package com.brilavan.core.common.utils;

/**
 * PrefsManager keys of the ad attribution ids the analytics server hands out.
 */
public class PrefsKeys {
    /**
     * These strings are stored keys. Renaming one loses the values already saved under it.
     */
    public static final String GROUP_ID = "mmkv_group_id";
    public static final String PLAN_ID = "mmkv_plan_id";
    public static final String CREATIVE_ID = "mmkv_creative_id";
}
