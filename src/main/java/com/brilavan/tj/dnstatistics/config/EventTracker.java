/*
 * Receives app events, filters them, adds preset fields to each one, and stores them through
 * EventStore. It sends the stored events once 30 are waiting, on each pause of an IBase activity,
 * and on ReportTimer's schedule. init sets up the other singletons in a fixed order and keeps the
 * Context that later calls read. Resume and pause callbacks share foregroundStartTime to measure
 * how long the app stays in the foreground, and GameStatsTracker reports that time as a stay_time
 * event that comes back through trackEvent.
 */
package com.brilavan.tj.dnstatistics.config;

import android.app.Activity;
import android.content.Context;

import com.qq.e.base.IBase;
import com.brilavan.core.common.utils.Logger;
import com.brilavan.core.common.utils.PrefsManager;
import com.brilavan.core.common.utils.TimeManager;
import com.brilavan.tj.dnstatistics.DeviceIdentity;
import com.brilavan.tj.dnstatistics.data.DnDataUtils;
import com.brilavan.tj.dnstatistics.init.SdkInitTracker;
import com.brilavan.tj.dnstatistics.storage.EventStore;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class EventTracker {
    private static EventTracker instance = null;
    /**
     * Set by init and read by CommonParamsBuilder; it stays null until init runs.
     */
    public Context context;
    /**
     * A value of 0 means no foreground span is open. markActive and onActivityResume open a span,
     * and onActivityPause closes it and resets the value to 0.
     */
    private long foregroundStartTime = 0L;
    public long lastActiveTime = 0L;

    private EventTracker() {
    }

    public static EventTracker getInstance() {
        if (instance == null) {
            instance = new EventTracker();
        }
        return instance;
    }

    /**
     * Changes the caller's map in place. Each call adds 1 to both session counters; init resets
     * only the per-run one to 0. Common parameters go in last, so a common key with the same name
     * as a preset key replaces the preset value.
     */
    public void addPresetFields(String event, Map<String, Object> EventMaps) {
        EventMaps.put("event_name", event);
        EventMaps.put("event_time", TimeManager.getInstance().getCurrentDate().getTime());
        EventMaps.put("_none_id", UUID.randomUUID().toString());
        EventMaps.put("_session_id", DnDataUtils.getInstance().addCount("mmkv_event_session_id", 1));
        EventMaps.put("_life_session_id", DnDataUtils.getInstance().addCount("mmkv_event_life_session_id", 1));
        // The boolean becomes 1 or 0 because the payload stores it as a number.
        EventMaps.put("data_status", TimeManager.getInstance().dataStatus ? 1 : 0);
        EventMaps.put("elapsed_real_time", TimeManager.getInstance().getElapsedRealTime());
        HashMap<String, Object> commonFieldMap = DnDataUtils.getInstance().commonParameters;
        if (commonFieldMap != null && commonFieldMap.size() > 0) {
            Logger.d("tj-dnstatistics", "addPresetProperties commonFieldMap :" + commonFieldMap);
            EventMaps.putAll(commonFieldMap);
        }
    }

    /**
     * 86400000 ms is 24 hours. With a stored launch at time T, a call at T plus 3 hours gives "1"
     * and a call at T plus 25 hours gives "0". If no launch time is stored, the difference from 0
     * is large, so the result is "0".
     */
    public String getLaunchFlag() {
        long launchTime = PrefsManager.getLong("sdk_kafka_launch_time", 0L);
        long nowTime = TimeManager.getInstance().getCurrentDate().getTime();
        if (nowTime - launchTime >= 86400000L) {
            return "0";
        } else {
            return "1";
        }
    }

    /**
     * The Context is stored before the try, so it is set even if a later step throws. Because one
     * catch wraps every step, a failure skips all the steps that come after it.
     */
    public void init(Context context) {
        Logger.d("tj-dnstatistics", "DNStatistics SDK => init.");
        this.context = context;
        try {
            SdkInitTracker.getInstance().initTime = System.currentTimeMillis();
            // Resets the per-run session counter, so _session_id counts again from the start on
            // each init call.
            DnDataUtils.getInstance().putInt("mmkv_event_session_id", 0);
            WhiteListManager.getInstance().requestServerWhiteConfig();
            TimeManager.getInstance().initTime();
            EventStore.getInstance().initDatabase(context);
            DnDataUtils.getInstance().initLocation();
            DeviceIdentity.getInstance().initDeviceInfo();
            GameStatsTracker.getInstance().restore();
            ReportTimer.getInstance().startReporting();
            DnDataUtils.getInstance().restoreCustomParameters();
            DnDataUtils.getInstance().restoreCommonParameters();
        } catch (Throwable e) {
            e.printStackTrace();
            Logger.d("tj-dnstatistics", "init Throwable: " + e);
        }
    }

    // Returns true when the event is dropped or handled as a count event instead of being stored.
    public boolean tryCountEvent(String event, Map<String, Object> eventMaps) {
        if (DnDataUtils.getInstance().getBdEnable() == 0) {
            Logger.d("tj-dnstatistics", "track switch is close => return.");
            return true;
        }
        String white_flag = PrefsManager.getString("mmkv_white_flag", "");
        // A white_flag of "1" lets through only events that are on the whitelist.
        if ("1".equals(white_flag)
                && !WhiteListManager.getInstance().isInWhiteList(event)) {
            Logger.d("tj-dnstatistics", event + "white_flag: " + white_flag + ",not in whiteList => return.");
            return true;
        }
        int listType = WhiteListManager.getInstance().getEventListType(event);
        // -1 means an ordinary event. Any other list type hands the event to WhiteListManager, and
        // the event is not stored.
        if (listType != -1) {
            Logger.d("tj-dnstatistics", "is countEvent: " + event + " ,eventMaps: " + eventMaps);
            WhiteListManager.getInstance().trackCountEvent(listType, event, eventMaps);
            return true;
        }
        return false;
    }

    /**
     * Updates lastActiveTime on every call, but opens a foreground span only when none is open.
     */
    public void markActive() {
        this.lastActiveTime = TimeManager.getInstance().getCurrentDate().getTime();
        if (this.foregroundStartTime == 0L) {
            this.foregroundStartTime = TimeManager.getInstance().getCurrentDate().getTime();
        }
    }

    public void stopReportTimer() {
        ReportTimer.getInstance().stopReporting();
    }

    public void onActivityPause(Activity activity) {
        Logger.d("tj-dnstatistics", "onPause ,activity:" + activity.getLocalClassName());
        // Only IBase activities count toward foreground time and trigger a send.
        if ((activity instanceof IBase)) {
            Logger.d("tj-dnstatistics", "back to the background,startTime:" + this.foregroundStartTime);
            synchronized (this) {
                if (this.foregroundStartTime > 0L) {
                    // The elapsed milliseconds are cast to int. For example, a start of 1000 and a
                    // current time of 61000 give 60000. The start is reset before the event is
                    // sent, so the same span is never reported twice.
                    int playTimeTip = (int) (TimeManager.getInstance().getCurrentDate().getTime() - this.foregroundStartTime);
                    this.foregroundStartTime = 0L;
                    if (playTimeTip > 0) {
                        GameStatsTracker.getInstance().sendDurationEvent(playTimeTip);
                    }
                }
            }
            // Sends the stored events each time an IBase activity pauses, even if no duration was
            // recorded.
            EventStore.getInstance().queryAndSend();
        }
    }

    public void onActivityResume(Activity activity) {
        Logger.d("tj-dnstatistics", "onResume ,activity:" + activity.getLocalClassName());
        if ((activity instanceof IBase)) {
            markActive();
            if (this.foregroundStartTime == 0L) {
                this.foregroundStartTime = TimeManager.getInstance().getCurrentDate().getTime();
            }
        }
    }

    public void flushLocalData() {
        // Delegates only to DnDataUtils.markTime.
        DnDataUtils.getInstance().markTime();
    }

    public void recordLaunchTime() {
        long launchTime = PrefsManager.getLong("sdk_kafka_launch_time", 0L);
        // Writes the launch time only once, when none is stored yet, so getLaunchFlag always
        // measures from the first launch.
        if (launchTime == 0L) {
            PrefsManager.putLong("sdk_kafka_launch_time", TimeManager.getInstance().getCurrentDate().getTime());
        }
    }

    public void setLoginId(String loginId) {
        PrefsManager.putString("mmkv_login_id", loginId);
    }

    public void setCustomProperties(String eventName, HashMap<String, String> customFields) {
        // Passes the event name and fields to DnDataUtils.trackAdEvent.
        DnDataUtils.getInstance().trackAdEvent(eventName, customFields);
    }

    public void setCommonProperties(Map<String, Object> commonFields) {
        DnDataUtils.getInstance().setCommonFields(commonFields);
    }

    public void setUserTag(String user_tag) {
        DnDataUtils.getInstance().addCustomParameters(user_tag);
    }

    /**
     * Synchronized on this, the same lock that onActivityPause uses. Preset fields are added
     * before GameStatsTracker.onEvent runs, so onEvent sees the full map. Once the store holds 30
     * or more events, it sends them. Any Throwable is printed and the event is dropped.
     */
    public synchronized void trackEvent(String event, Map<String, Object> EventMaps) {
        try {
            if (tryCountEvent(event, EventMaps)) {
                return;
            }
            if (EventMaps == null) {
                EventMaps = new HashMap<>();
            }
            if ("sdk_mmc_parse_succ".equals(event) || "sdk_b_ch".equals(event)) {
                // Only these two event names get the time map, built with an argument of 0.
                EventMaps.putAll(DnDataUtils.getInstance().buildTimeMap(event, 0));
            }
            addPresetFields(event, EventMaps);
            GameStatsTracker.getInstance().onEvent(event, EventMaps);
            EventStore.getInstance().saveEvent(event, new JSONObject(EventMaps).toString());
            if (EventStore.getInstance().getEventCount() >= 30) {
                EventStore.getInstance().queryAndSend();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void trackGameLevel(int status, String level_id, String game_score) {
        // The map holds "game_level", which GameStatsTracker.onEvent reads when this event passes
        // through trackEvent.
        HashMap<String, Object> paramsMap = GameStatsTracker.getInstance().buildLevelParams(status, level_id, game_score);
        trackEvent("um_plus_game_level", paramsMap);
    }
}
