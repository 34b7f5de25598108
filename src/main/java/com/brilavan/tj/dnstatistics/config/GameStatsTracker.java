/*
 * Keeps the latest level id, coin, diamond and power balances, and a JSON array of activities in
 * static fields, and copies each non-empty value to PrefsManager. restore reloads them when
 * EventTracker.init runs, and onEvent updates them from the level, token and activity events that
 * pass through trackEvent. sendDurationEvent packs the current values into a stay_time event and
 * sends it back through EventTracker.trackEvent. Activities past their valid_time are removed when
 * that event is first built.
 */
package com.brilavan.tj.dnstatistics.config;

import android.os.Build;
import android.text.TextUtils;

import com.brilavan.core.common.utils.Logger;
import com.brilavan.core.common.utils.PrefsManager;
import com.brilavan.core.common.utils.TimeManager;
import com.brilavan.tj.dnstatistics.data.DnDataUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameStatsTracker {
    private static GameStatsTracker instance = null;
    /**
     * Set only after the clock check passes and never reset, so expired activities are removed at
     * most once per process.
     */
    private static boolean activitiesChecked = false;
    private static String levelId = "";
    private static String tokenCoin = "";
    private static String tokenDiamond = "";
    private static String tokenPower = "";
    /**
     * Stays null until restore parses a stored array or the first activity event creates one.
     */
    private static JSONArray activities = null;

    private GameStatsTracker() {
    }

    // Drops activities whose valid_time (yyyy/MM/dd) lies before the current date; runs only once.
    private static void removeExpiredActivities() {
        // Returns without setting the flag when the clock reads 0, so a later call can try again.
        if (TimeManager.getInstance().getCurrentDate().getTime() == 0L) {
            return;
        }
        if (activitiesChecked) {
            return;
        }
        activitiesChecked = true;
        if (activities != null && activities.length() > 0) {
            for (int i = 0; i < activities.length(); i++) {
                try {
                    JSONObject jsonObject = (JSONObject) activities.get(i);
                    if (jsonObject.has("activity_id")) {
                        // Needs a valid_time with three slash-separated numbers. An empty or
                        // malformed value makes parseInt or the indexing throw, the catch takes
                        // it, and that entry is kept.
                        String[] valid_time = jsonObject.getString("valid_time").split("/");
                        Date currDate = new Date(TimeManager.getInstance().getCurrentDate().getTime());
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
                        String yearTimeString = formatter.format(currDate);
                        String[] currTime = yearTimeString.split("/");
                        // Compares year, then month, then day as numbers. An entry is removed only
                        // when the current date is strictly later, so an activity whose valid_time
                        // is today stays.
                        if (Integer.parseInt(currTime[0]) > Integer.parseInt(valid_time[0])
                                || (Integer.parseInt(currTime[0]) == Integer.parseInt(valid_time[0]) && Integer.parseInt(currTime[1]) > Integer.parseInt(valid_time[1]))
                                || (Integer.parseInt(currTime[0]) == Integer.parseInt(valid_time[0]) && Integer.parseInt(currTime[1]) == Integer.parseInt(valid_time[1]) && Integer.parseInt(currTime[2]) > Integer.parseInt(valid_time[2]))) {
                            // JSONArray.remove exists only from API 19, so on older devices
                            // expired entries stay in the array.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                activities.remove(i);
                                // Steps back so that the entry shifted into index i is checked
                                // next.
                                i--;
                            }
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static GameStatsTracker getInstance() {
        if (instance == null) {
            instance = new GameStatsTracker();
        }
        return instance;
    }

    /**
     * Values are cast to String, so a non-String value throws ClassCastException. The catch takes
     * it, and the fields after it are skipped.
     */
    private static void processActivityEvent(Map<String, Object> eventMaps) {
        try {
            if (eventMaps.containsKey("level_id")) {
                levelId = (String) eventMaps.get("level_id");
                saveIfNotEmpty("_kafka_level_id_", levelId);
            }
            if (eventMaps.containsKey("token_type")) {
                String token_type = (String) eventMaps.get("token_type");
                String after_token = (String) eventMaps.get("after_token");
                // Token type "1" is coin, "2" is diamond and "3" is power; any other type is
                // ignored. A missing after_token sets the field to null, and saveIfNotEmpty then
                // keeps the stored value.
                if (TextUtils.equals("1", token_type)) {
                    tokenCoin = after_token;
                    saveIfNotEmpty("_kafka_token_coin_", tokenCoin);
                } else if (TextUtils.equals("2", token_type)) {
                    tokenDiamond = after_token;
                    saveIfNotEmpty("_kafka_token_diamond_", tokenDiamond);
                } else if (TextUtils.equals("3", token_type)) {
                    tokenPower = after_token;
                    saveIfNotEmpty("_kafka_token_power_", tokenPower);
                }
            }

            // Updates the entry with a matching activity_id in place, or appends a new one.
            // Optional fields that are absent are stored as "". The whole array is saved again
            // after each change.
            if (eventMaps.containsKey("activity_id")) {
                String activity_id = (String) eventMaps.get("activity_id");
                String activity_progress = eventMaps.containsKey("activity_progress") ? (String) eventMaps.get("activity_progress") : "";
                String valid_time = eventMaps.containsKey("valid_time") ? (String) eventMaps.get("valid_time") : "";
                String activity_bonus_id = eventMaps.containsKey("activity_bonus_id") ? (String) eventMaps.get("activity_bonus_id") : "";
                boolean keepAdd = true;
                if (activities != null && activities.length() > 0) {
                    for (int i = 0; i < activities.length(); i++) {
                        JSONObject jsonObject = (JSONObject) activities.get(i);
                        if (jsonObject.has("activity_id")) {
                            String iter_activity_id = jsonObject.getString("activity_id");
                            if (TextUtils.equals(iter_activity_id, activity_id)) {
                                jsonObject.put("activity_id", activity_id);
                                jsonObject.put("activity_progress", activity_progress);
                                jsonObject.put("valid_time", valid_time);
                                jsonObject.put("activity_bonus_id", activity_bonus_id);
                                keepAdd = false;
                                break;
                            }
                        }
                    }
                } else if (activities == null) {
                    activities = new JSONArray();
                }
                if (keepAdd) {
                    JSONObject obj = new JSONObject();
                    obj.put("activity_id", activity_id);
                    obj.put("activity_progress", activity_progress);
                    obj.put("valid_time", valid_time);
                    obj.put("activity_bonus_id", activity_bonus_id);
                    activities.put(obj);
                }
                saveIfNotEmpty("_kafka_activity_key_", activities.toString());
            }

        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Null or empty values are never written, so the in-memory field can be cleared while
     * PrefsManager still holds the previous value.
     */
    private static void saveIfNotEmpty(String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            PrefsManager.putString(key, value);
        }
    }

    public void onEvent(String event, Map<String, Object> EventMaps) {
        if (TextUtils.equals("um_plus_game_level", event)) {
            if (EventMaps.containsKey("game_level")) {
                levelId = (String) EventMaps.get("game_level");
                saveIfNotEmpty("_kafka_level_id_", levelId);
            }
        }

        // Both event names go through processActivityEvent, which checks the level, token and
        // activity keys no matter which event it was.
        if (TextUtils.equals("pay_token_change", event)
                || TextUtils.equals("game_activity", event)) {
            processActivityEvent(EventMaps);
        }

    }

    public void restore() {
        levelId = PrefsManager.getString("_kafka_level_id_", "");
        tokenCoin = PrefsManager.getString("_kafka_token_coin_", "");
        tokenDiamond = PrefsManager.getString("_kafka_token_diamond_", "");
        tokenPower = PrefsManager.getString("_kafka_token_power_", "");

        // Parses only a non-empty stored string. A parse failure leaves activities as it was.
        String activityString = PrefsManager.getString("_kafka_activity_key_", "");
        if (activityString.length() > 0) {
            try {
                activities = new JSONArray(activityString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public HashMap<String, Object> buildLevelParams(int status, String level_id, String game_score) {
        HashMap<String, Object> eventMaps = new HashMap<>();
        // The status is stored as a boxed Integer. The level is a String, which keeps the String
        // cast in onEvent valid.
        eventMaps.put("game_status", status);
        eventMaps.put("game_level", level_id);
        eventMaps.put("game_score", game_score);
        return eventMaps;
    }

    /**
     * The duration is sent as a decimal string, for example 60000 becomes "60000". Empty fields
     * are left out. Custom parameters go in last and replace keys with the same name. trackEvent
     * then adds the preset and common fields, and the common fields can replace these in turn.
     */
    public void sendDurationEvent(int playTimeTip) {

        Logger.d("tj-dnstatistics", " sendDurationEvent.");
        HashMap<String, Object> EventMaps = new HashMap<>();
        String time = "" + playTimeTip;
        EventMaps.put("time", time);
        if (!TextUtils.isEmpty(levelId)) {
            EventMaps.put("level_id", levelId);
        }
        if (!TextUtils.isEmpty(tokenCoin)) {
            EventMaps.put("token_coin", tokenCoin);
        }
        if (!TextUtils.isEmpty(tokenDiamond)) {
            EventMaps.put("token_diamond", tokenDiamond);
        }
        if (!TextUtils.isEmpty(tokenPower)) {
            EventMaps.put("token_power", tokenPower);
        }
        if (activities != null && activities.length() > 0) {
            // Expired entries are removed before the length is checked again, so a list left empty
            // after removal is not sent.
            removeExpiredActivities();
            if (activities.length() > 0) {
                EventMaps.put("activities", activities.toString());
            }
        }
        HashMap<String, Object> customFields = DnDataUtils.getInstance().customParameters;
        if (customFields != null && customFields.size() > 0) {
            EventMaps.putAll(customFields);
            Logger.d("tj-dnstatistics", " sendDurationEvent gameCustomKVMap: " + customFields.size());
        }
        // The name "stay_time" does not match any name that onEvent handles, so sending it changes
        // no tracked state.
        EventTracker.getInstance().trackEvent("stay_time", EventMaps);
    }
}
