package com.brilavan.track.keybehavior;

import java.util.HashMap;

/**
 * Answer of the server check made before a reached rule is reported to analytics.
 */
public interface UploadCallback {
    /**
     * code is the server's answer; the other values are those the check was made for.
     */
    void onResult(int code, String eventName, String key, HashMap<String, Object> params);
}
