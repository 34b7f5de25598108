package com.brilavan.core.kinetic.adconfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MM channel parameters (a flat JSON object of key/value pairs) as delivered by the native core
 * or the stored "MMChnl" copy.
 */
public class MmConfig {
    private JSONObject values;

    /**
     * Returns null when the text is not a JSON object.
     */
    public static MmConfig fromJson(String json) {
        try {
            MmConfig config = new MmConfig();
            // A JSON array or any other text that is not an object throws here and yields null.
            config.values = new JSONObject(json);
            return config;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * A missing key returns def, and a non-string value is returned as its text.
     */
    public String getValue(String key, String def) {
        return values.optString(key, def);
    }
}
