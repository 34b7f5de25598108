// Stand-in for the native core library (com.brilavan.core.kinetic.jni): the MM channel value store.
package com.brilavan.core.kinetic.jni;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MM channel values: the keys of the MM channel config JSON object CoreNative keeps.
 */
public class MmChnlManager {

    public static String getValueForKey(String key) {
        return nativeGetValue(key);
    }

    /**
     * "" for an unknown key or while no MM config is kept.
     */
    public static String nativeGetValue(String key) {
        try {
            return new JSONObject(CoreNative.nativeGetMMChl()).optString(key, "");
        } catch (JSONException e) {
            return "";
        }
    }
}
