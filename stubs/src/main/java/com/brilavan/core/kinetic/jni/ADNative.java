// Stand-in for the native core library (com.brilavan.core.kinetic.jni): the ad engine bridge.
package com.brilavan.core.kinetic.jni;

import com.brilavan.core.kinetic.manager.ConfigType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Ad engine bridge. It records what the ad items report: events (the status JSONs), statuses,
 * locks and bidding ecpms by item id. Position types come from the AD config CoreNative keeps;
 * the banner counts as visible between a banner SHOW and CLOSE event. The stand-in runs no
 * waterfall of its own: the ready items it hands out are the ones put in readyItems.
 */
public class ADNative {
    /** AdParam.AdStatus ordinals of SHOW and CLOSE. */
    private static final int SHOW = 7;
    private static final int CLOSE = 9;

    public static final List<String> events = new CopyOnWriteArrayList<>();
    public static final Map<Integer, Integer> statuses = new ConcurrentHashMap<>();
    public static final Map<Integer, Integer> locks = new ConcurrentHashMap<>();
    public static final Map<Integer, Integer> ecpms = new ConcurrentHashMap<>();
    /** Ready items by position name, as the engine hands them out through getADCache. */
    public static final Map<String, String> readyItems = new ConcurrentHashMap<>();
    private static boolean bannerVisible;

    public static void nativeEventChanged(String json) {
        events.add(json);
        try {
            JSONObject event = new JSONObject(json);
            if ("banner".equals(event.optString("open_type"))) {
                int status = Integer.parseInt(event.optString("ad_status", "-1"));
                bannerVisible = status == SHOW || (bannerVisible && status != CLOSE);
            }
        } catch (JSONException | NumberFormatException e) {
            // not a status event
        }
    }

    public static boolean isBannerVisible() {
        return bannerVisible;
    }

    public static void nativeSetSourceItemStatus2(int id, int status, int isDnAd) {
        statuses.put(id, status);
    }

    public static void biddingEcpm(int id, int ecpm) {
        ecpms.put(id, ecpm);
    }

    public static void nativeLockStatusChange(int id, int status) {
        locks.put(id, status);
    }

    /**
     * The "type" of the named entry of the AD config's adPositions, "" when there is none.
     */
    public static String nativegetPositionType(String positionName) {
        try {
            JSONArray positions = new JSONObject(CoreNative.nativeGetADCfg()).getJSONArray("adPositions");
            for (int i = 0; i < positions.length(); i++) {
                if (positionName.equals(positions.getJSONObject(i).optString("name"))) {
                    return positions.getJSONObject(i).optString("type");
                }
            }
        } catch (JSONException e) {
            // no AD config
        }
        return "";
    }

    /**
     * The ready item the engine holds for a position (its params JSON); an empty params object when
     * it holds none.
     */
    public static String getADCache(String positionName, int w, int h, int max, int ctrl, int flag) {
        String item = readyItems.get(positionName);
        return item == null ? "{}" : item;
    }

    public static void forceUpdateADCfg() {
        CoreNative.update(ConfigType.CTYPE_AD);
    }
}
