package com.brilavan.core.kinetic.manager;

/**
 * Kind of config the native core fetches; the ordinal is the code the native side passes to
 * CoreManager.onCallBackResult.
 */
public enum ConfigType {
    /**
     * Keep this order: the native side sends the ordinal, so new kinds go only at the end.
     */
    CTYPE_AD, CTYPE_XYX, CTYPE_MM
}
