package com.brilavan.core.kinetic.adconfig;

import android.text.TextUtils;

import com.brilavan.core.common.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the XYX (cross-promotion) config JSON as delivered by the native core or the stored
 * "XYXCfg" copy. Empty or malformed text keeps the previous config.
 */
public class ConfigHolder {
    /**
     * Null until the first text that parses.
     */
    private JSONObject config;

    public void load(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            // Assigned only after a complete parse, so a failed parse leaves the previous config
            // in place.
            config = new JSONObject(json);
        } catch (JSONException e) {
            Logger.d("core-manager", "xyx config not loaded: " + e.getMessage());
        }
    }
}
