/*
 * Decides when configured behavior rules are fulfilled and fires activation reports. onTrackEvent
 * is the entry point: for every rule held by RuleRepository it passes each condition through
 * checkAllConditions. There, per-type checks (ad, ecpm, arpu, click, level, custom action and
 * online time) apply shared out, times and loop/rate filters, and a passing condition is recorded
 * as a required or optional hit on the condition itself. isRuleSatisfied compares those hits with
 * the configured sets, and activate reports the rule's event, runs a server-gated analytics report
 * for loop types 1, 2 and 5, and clears hits and counters. Counters, the first-day stamp and
 * online durations persist through PrefsManager, while running durations live in fields of the
 * single instance. init must run first so the day stamp and the last tick exist.
 */
package com.brilavan.track.keybehavior;

import android.text.TextUtils;

import com.brilavan.core.common.http.HttpClientManager;
import com.brilavan.core.common.http.HttpResponse;
import com.brilavan.core.common.task.TaskExecutor;
import com.brilavan.core.common.utils.Logger;
import com.brilavan.core.common.utils.PrefsManager;
import com.brilavan.core.common.utils.UrlUtils;
import com.brilavan.core.kinetic.common.param.Utils;
import com.brilavan.tj.dnstatistics.DNAnalyticsAgent;
import com.brilavan.track.TrackManager;
import com.brilavan.track.manager.rule.EventRule;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single shared object reached through getInstance; the duration fields and the timer below belong
 * to that one object and outlive individual events.
 */
public class KeyBehaviorController {

    /**
     * Created on the first getInstance call.
     */
    private static KeyBehaviorController instance = null;
    /**
     * Receives event names in activate; while it is null, activate sends no report, although rule
     * hits are still cleared.
     */
    private ReyunReporter reporter;
    /**
     * Created once by startTimer and then fires every 5 seconds for the rest of the process.
     */
    private Timer timer;
    /**
     * Set on the first startTimer call so later events return early instead of scheduling a second
     * task.
     */
    private boolean timerStarted = false;

    /**
     * Seconds online across all launches, restored from and saved under mmkv_total_onlinetime.
     */
    private long totalOnlineTime = 0;
    /**
     * Seconds online on the first recorded day; updateOnlineTime adds to it only while isSameDay
     * holds.
     */
    private long dayOnlineTime = 0;
    /**
     * Seconds online in this process only; it is never persisted, so it starts at zero on each
     * launch.
     */
    private long startupOnlineTime = 0;
    /**
     * Seconds online inside the 24-hour window checked by is24HoursActive; init zeroes it when the
     * window is not active.
     */
    private long online24HoursTime = 0;
    /**
     * Epoch seconds of the last accrual; it stays zero until init runs, and updateOnlineTime does
     * nothing while it is zero.
     */
    private long lastTickSeconds = 0;

    /**
     * Private so that instances come only from getInstance.
     */
    private KeyBehaviorController() {
    }

    /**
     * 检测out条件
     */
    private boolean checkOutCondition(EventRule.EventCondition condition,String eventName, HashMap<String, String> map){
        // Passes when the event map has no "out" value, or when the rule's out is "all" or empty;
        // otherwise the two strings must match exactly. Example: map out "a" with rule out "b"
        // gives false, while map out "a" with rule out "all" gives true. The map must be non-null
        // because get is called on it directly.
        String eventId = condition.getEventId();
        boolean out_ok = false;
        String map_out = map.get("out");
        String ruleOut = condition.getOut();
        if(!TextUtils.isEmpty(map_out)){
            // "all" or an empty rule value accepts any out sent by the event.
            if(ruleOut.equals("all") || TextUtils.isEmpty(ruleOut)){
                out_ok = true;
            }else{
                Logger.info("track-keybehavior", "检测广告相关的事件out条件,event: " + eventName + ",eventid: " + eventId + ",ruleOut: " + ruleOut + ",map_out: " + map_out);
                if(map_out.equals(ruleOut)){
                    out_ok = true;
                    Logger.info("track-keybehavior", "检测广告相关的事件out条件满足.");
                }else{
                    Logger.info("track-keybehavior", "检测广告相关的事件out条件不满足，埋点的out值与下发配置out不一致或为空,eventid: " + eventId);
                    return false;
                }
            }
        }else{
            out_ok = true;
        }

        return out_ok;
    }

    /**
     * Applies the random rate and the loop policy. The loop type decides what else must hold: 1
     * needs the first recorded day and no prior activation, 2 needs no prior activation, 3 needs
     * the first day, 4 needs nothing more, 5 needs the 24-hour window and no prior activation, and
     * 6 needs the window. Any other loop value returns false. A prior activation shows up as
     * loop_count 1, which activate writes for loops 1, 2 and 5.
     */
    public boolean checkLoopAndRate(EventRule.EventCondition condition, HashMap<String, String> map) {

        //检测是否符合rate概率事件.
        int random_rate = condition.getRate();
        // A rate of 0 or less, or 100 or more, becomes 100, which disables the draw: Math.random()
        // * 100 is below 100, so it is always ≤ 100. Example: rate 30 passes when the draw is at
        // most 30, about 30% of calls.
        if (random_rate <= 0 || random_rate >= 100) {
            random_rate = 100;
        }

        // A fresh draw on every call, so repeated checks of the same condition give independent
        // chances.
        double random_100 = Math.random() * 100;

        int loopType = condition.getLoop();//loop类型
        String eventId = condition.getEventId();
        String passEventName = condition.getEvent();
        //loop类型为5、6时记录24小时起始时间
        String start_24H_time = "mmkv_24hours_time" + passEventName + eventId;

        // The window start is recorded before it is tested, so the first check for a loop-5 or
        // loop-6 condition opens its 24-hour window.
        recordStartTimeIfAbsent(start_24H_time,loopType);
        String loop_count_key ="mmkv_loop_count" + passEventName + eventId;
        // Per event and event id; 0 means this condition has not yet taken part in an activation.
        int loop_count = PrefsManager.getInt(loop_count_key,0);

        boolean same_day = isSameDay();
        boolean is_24hours = isWithin24Hours(start_24H_time);

        boolean loopResult = false;

        Logger.info("track-keybehavior", "检测eventid: " + eventId + " 的loop和rate条件,rate: " + random_rate
                + ",random_100: " + random_100 + ",loop: " + loopType
                + ",loop_count: " + loop_count + ",same_day: " + same_day
                + ",24hours: " + is_24hours);

        // Every branch requires the draw to pass; the other terms are the loop-type rules
        // described above.
        if ((1 == loopType && random_100 <= random_rate && same_day && loop_count == 0)
                || (2 == loopType && random_100 <= random_rate && loop_count == 0)
                || (3 == loopType && random_100 <= random_rate && same_day)
                || (4 == loopType && random_100 <= random_rate)
                || (5 == loopType && random_100 <= random_rate && is_24hours && loop_count == 0)
                || (6 == loopType && random_100 <= random_rate && is_24hours)
        ) {
            loopResult = true;
        }
        Logger.info("track-keybehavior_t", "检测eventid: " + eventId + " 的loop条件结果: " + loopResult);
        return loopResult;
    }

    /**
     * Creates the instance lazily on the first call and then returns the same object.
     */
    public static KeyBehaviorController getInstance() {
        if (instance == null) {
            instance = new KeyBehaviorController();
        }
        return instance;
    }

    /**
     * 检测时长类型事件(eventType为1),依据timeType比较对应的在线时长
     */
    private void checkTimeCondition(EventRule.EventCondition condition, String eventName, HashMap<String, String> map){
        // Handles only type-1 (time) conditions. It records a hit when the chosen duration reaches
        // the configured times in seconds and the loop/rate check passes; nothing is returned.
        // timeType 1 uses total time, 2 uses first-day time, 3 uses time in this launch, and 4
        // uses 24-hour window time. Example: times 300 with timeType 3 passes once this launch has
        // accrued 300 seconds.
        int eventType =  condition.getType();

        //时长类型的事件条件
        if(1 == eventType) {
            // Brings all duration fields up to the current time before they are compared; this
            // call runs for every tracked event, not only for timer ticks.
            updateOnlineTime();

            //配置的时长 (times)
            int uidTime = condition.getTimes();
            //时长类型(timeType)
            int timeType = condition.getTimeType();
            String eventId = condition.getEventId();
            String logic = condition.getLogic();
            //检测
            boolean isloop = checkLoopAndRate(condition, map);

            Logger.info("track-keybehavior", "开始检测time类型的事件控制条件,eventid: " + eventId + ",logic: " + logic + ",timeType: " + timeType + ",times: " + uidTime);
            Logger.info("track-keybehavior", "累计在线时长: " + totalOnlineTime + ",当日累计在线时长: " +
                    dayOnlineTime + ",当次启动累计在线时长: " +
                    startupOnlineTime + ",24小时累计在线时长: " +
                    online24HoursTime + " ,isloop: " + isloop
            );

            // Used only for the log below; hits are recorded directly on the condition.
            boolean time_ok = false;

            if (timeType == 1) {
                if (totalOnlineTime >= uidTime) {
                    if (isloop) {
                        if ("1".equals(logic)) {
                            condition.addOptionalHit(eventId, condition);
                        } else {
                            condition.addRequiredHit(eventId, condition);
                        }
                        time_ok = true;
                    }
                }
            } else if (timeType == 2) {
                // Day time only counts while today is the first recorded day; on later days
                // timeType 2 never hits.
                if (isSameDay()) {
                    if (dayOnlineTime >= uidTime) {
                        if (isloop) {
                            if ("1".equals(logic)) {
                                condition.addOptionalHit(eventId, condition);
                            } else {
                                condition.addRequiredHit(eventId, condition);
                            }
                            time_ok = true;
                        }
                    }
                }
            } else if (timeType == 3) {
                if (startupOnlineTime >= uidTime) {
                    if (isloop) {
                        if ("1".equals(logic)) {
                            condition.addOptionalHit(eventId, condition);
                        } else {
                            condition.addRequiredHit(eventId, condition);
                        }
                        time_ok = true;
                    }
                }
            } else if (timeType == 4) {
                // Strictly greater here, unlike the ≥ comparisons used by the other time types.
                if (online24HoursTime > uidTime) {
                    if (isloop) {
                        if ("1".equals(logic)) {
                            condition.addOptionalHit(eventId, condition);
                        } else {
                            condition.addRequiredHit(eventId, condition);
                        }
                        time_ok = true;
                    }
                }
            }

            Logger.info("track-keybehavior", "检测时长类型的事件，时长是否满足结果为: " + time_ok);

            // Ends the type-1 path; every other type falls through and does nothing.
            return;
        }
    }

    /**
     * 检测times次数条件,计数累加后与配置的次数比较.
     */
    private boolean checkTimesCondition(EventRule.EventCondition condition, String eventName, HashMap<String, String> map){
        //判断 times是否符合 (uid-value)
        int uid_value = condition.getTimes();

        // A times value of 0 means no count requirement and leaves the counter untouched.
        // Otherwise each evaluation adds one to a persisted counter for this event and id, and the
        // check passes once the counter reaches times. Example: times 3 fails on calls 1 and 2 and
        // passes on call 3. activate resets the counter to 0 after a hit.
        boolean times = false;
        if(uid_value == 0){
            times = true;
            return times;
        }
        int cur_uid_value = 0;
        String event = condition.getEvent();
        String eventid = condition.getEventId();
        String mmkv_key = "mmkv_event_times_count"+ event + eventid;

        // The counter advances even when a later check such as loop/rate fails, so the count
        // covers attempts rather than hits.
        cur_uid_value = incrementCounter(mmkv_key, 0);
        Logger.info("track-keybehavior", "检测times次数条件,event: " + eventName + ",eventid: " + eventid + ",counts: " + cur_uid_value + ",times: " + uid_value);

        if(cur_uid_value >= uid_value){
            times = true;
        }else{
            Logger.info("track-keybehavior", "检测times次数条件不满足,event: " + eventName + ",eventid: " + eventid + ",counts: " + cur_uid_value + ",times: " + uid_value);
            return false;
        }

        return times;
    }

    /**
     * 广告事件检测逻辑
     */
    private boolean isAdEventSafe(EventRule.EventCondition condition,String eventName, HashMap<String, String> map){
        // Runs out, then times, then loop/rate, stopping at the first failure. A failed out check
        // therefore leaves the times counter unchanged, and a failed times check skips the random
        // draw.
        boolean out = checkOutCondition(condition, eventName, map);
        if(!out){
            return out;
        }
        boolean times = checkTimesCondition(condition, eventName, map);
        if(!times){
            return times;
        }
        boolean loop = checkLoopAndRate(condition, map);
        if(loop){
            return true;
        }
        return false;
    }

    /**
     * arpu事件检测逻辑
     */
    private boolean isArpuSafe(EventRule.EventCondition condition,String eventName, HashMap<String, String> map){
        // Same out, times and loop/rate chain as the ad check; it is called only after the
        // accumulated arpu value has passed.
        boolean out = checkOutCondition(condition, eventName, map);
        if(!out){
            return out;
        }
        boolean times = checkTimesCondition(condition, eventName, map);
        if(!times){
            return times;
        }
        boolean loop = checkLoopAndRate(condition, map);
        if(loop){
            return true;
        }
        return false;
    }

    /**
     * 点击事件检测逻辑
     */
    private boolean isClickSafe(EventRule.EventCondition condition,String eventName, HashMap<String, String> map){
        // Same out, times and loop/rate chain, applied to click events.
        boolean out = checkOutCondition(condition, eventName, map);
        if(!out){
            return out;
        }
        boolean times = checkTimesCondition(condition, eventName, map);
        if(!times){
            return times;
        }
        boolean loop = checkLoopAndRate(condition, map);
        if(loop){
            return true;
        }
        return false;
    }

    /**
     * 自定义事件检测逻辑
     */
    private boolean isCustomerSafe(EventRule.EventCondition condition,String eventName, HashMap<String, String> map){
        // Custom action events skip the out check; only the times count and loop/rate apply.
        boolean times = checkTimesCondition(condition, eventName, map);
        if(!times){
            return times;
        }
        boolean loop = checkLoopAndRate(condition, map);
        if(loop){
            return true;
        }
        return false;
    }

    /**
     * 值事件检测逻辑
     */
    private boolean isEcpmValueSafe(EventRule.EventCondition condition,String eventName, HashMap<String, String> map){
        // Same out, times and loop/rate chain; it is reached only after checkEcpmThreshold has
        // passed. The times counter used here is separate from the ecpm counters.
        boolean out = checkOutCondition(condition, eventName, map);
        if(!out){
            return out;
        }

        boolean times = checkTimesCondition(condition, eventName, map);
        if(!times){
            return times;
        }

        boolean loop = checkLoopAndRate(condition, map);
        if(loop){
            return true;
        }
        return false;
    }

    /**
     * level检测逻辑
     */
    private boolean isLevelSafe(EventRule.EventCondition condition,String eventName, HashMap<String, String> map){
        // Level events skip the out check; only the times count and loop/rate apply.
        boolean times = checkTimesCondition(condition, eventName, map);
        if(!times){
            return times;
        }
        boolean loop = checkLoopAndRate(condition, map);
        if(loop){
            return true;
        }
        return false;
    }

    private int incrementCounter(String key, int defValue) {
        // Read-add-write on a persisted int: it returns the stored value plus one, or defValue
        // plus one when the key is absent, and stores the result.
        int newValue = PrefsManager.getInt(key, defValue) + 1;
        PrefsManager.putInt(key, newValue);
        return newValue;
    }

    private int addToCounter(String key, int value, int defValue) {
        // Same as incrementCounter but adds an arbitrary amount; it is used to accumulate ecpm
        // sums.
        int newValue = PrefsManager.getInt(key, defValue) + value;
        PrefsManager.putInt(key, newValue);
        return newValue;
    }

    /**
     * 规则: ad_type 包含 plaque,splash,banner,video的按顺序,那么 adType 变成对应的值,依次为(2,3,4,1)
     */
    private int resolveAdType(HashMap<String, String> map) {
        // Lowercased first, so matching is case-insensitive. Order matters: a name containing both
        // "plaque" and "video" gives 2. "video" counts as 1 only when it is not part of
        // "minivideo", which falls through to 6. Example: "MiniVideo_feed" becomes
        // "minivideo_feed", fails the video test and gives 6. Names that match nothing give -1 and
        // are logged.
        String ad_type = map.get("ad_type").toLowerCase();
        int item_type = -1;

        // 1. 激励视频
        // 2. 插屏
        // 3. 开屏
        // 4. 横幅
        // 5. 信息流
        // 6. Icon

        if (ad_type.contains("plaque")) {
            item_type = 2;
        } else if (ad_type.contains("splash")) {
            item_type = 3;
        } else if (ad_type.contains("banner")) {
            item_type = 4;
        } else if (ad_type.contains("video") && !ad_type.contains("minivideo")) {
            item_type = 1;
        } else if (ad_type.contains("msg") || ad_type.contains("yuans")) {
            item_type = 5;
        } else if (ad_type.contains("icon") || ad_type.contains("minivideo")) {
            item_type = 6;
        }

        // -1 never equals a configured ad type other than -1, so conditions that filter by type do
        // not pass for unrecognised names.
        if(item_type == -1){
            Logger.info("track-keybehavior","adType can't find, " + ad_type);
        }
        return item_type;
    }

    /**
     * Eight-digit year-month-day text; isSameDay compares it by plain string equality with the
     * stored stamp.
     */
    private String getTodayDate() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        return simpleDateFormat.format(new Date(System.currentTimeMillis()));
    }

    /**
     * 热云服务端检测配置参数
     *
     * */
    private String buildReyunCheckUrl(String eventName){
        // Packs the app ids, the device identifiers, the fixed type marker and the event name into
        // JSON, URL-encodes it, and appends it as the value parameter to the host built by
        // Utils.getHostUrl. Returns an empty string if building the JSON throws.
        String checkUrl = "";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appid", Utils.get_appid());
            jsonObject.put("prjid", Utils.get_prjid());
            jsonObject.put("android_id", Utils.get_androidid());
            jsonObject.put("imei", Utils.get_imei());
            jsonObject.put("oaid", Utils.get_oaid());
            jsonObject.put("type", "reyun");
            jsonObject.put("event", eventName);

            checkUrl = Utils.getHostUrl("c", "/v1/checkReyunEvent?value=") + UrlUtils.encode(jsonObject.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return checkUrl;
    }

    /**
     * 后台线程请求服务端检测,最多请求3次
     */
    private void pollServerCheck(String eventName,String key, HashMap<String, Object> maps ,UploadCallback mcallback){
        // Runs on a TaskExecutor thread, so the callback is also invoked off the caller's thread.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only non-200 responses use up an attempt. After three failed responses the
                    // loop ends without calling the callback.
                    int reCount = 3;
                    while (reCount > 0){
                        String checkUrl = buildReyunCheckUrl(eventName);
                        Logger.info("track-keybehavior", "检测当前满足配置的事件: " + eventName + " 是否可以上报大数据,url: " + checkUrl );
                        // Attempts follow each other without any pause.
                        HttpResponse response = HttpClientManager.getInstance().getString(checkUrl);

                        if (response.getCode() == 200) {
                            Logger.debug("track-manager", "检测上报的服务端body: " + response.getBody());
                            JSONObject jsonObject = new JSONObject(response.getBody());
                            int checkCode = jsonObject.optInt("code");
                            // Passes the body's "code" field, not the HTTP status; optInt yields 0
                            // when that field is missing.
                            mcallback.onResult(checkCode,eventName,key,maps);
                            break;
                        }else{
                            reCount--;
                        }
                    }
                    // Runs only after the loop has finished, so it holds the worker thread at the
                    // end of the task instead of spacing out the attempts.
                    Thread.sleep(2000);
                } catch (Throwable e) {
                    // Any exception, including a network error or a body that is not JSON, reports
                    // 204 with a null key. Callers that act only on 200 therefore do nothing.
                    if(null != mcallback){
                        mcallback.onResult(204,eventName,null,maps);
                    }
                    Logger.error("track-keybehavior", "服务端请求检测上异常,Throwable: " + e);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 按ecpmType检测ecpm条件是否满足.
     */
    private boolean checkEcpmThreshold(int ecpmType, EventRule.EventCondition condition, HashMap<String, String> map) {

        // The ecpm value must be integer text for parseInt; a decimal string throws out of this
        // method.
        String ecpm_str = map.get("ecpm");
        int ecpm = Integer.parseInt(ecpm_str);
        int ecpm_times_count = 0;
        boolean is_ecpm_ok = false;

        // Counted per event name for every ecpm evaluation; only case 3 reads it, to limit
        // averaging to the first times events.
        int cur_ecpm_count = incrementCounter("mmkv_empm_total_counts" + condition.getEvent(),0);

        // Any ecpmType other than 1 to 4 leaves the result false.
        switch (ecpmType) {
            case 1:
                // Case 1 counts qualifying events and resets the count to -1 on a miss. After a
                // miss, the next qualifying event brings the count back to 0. Example: threshold
                // 50, times 2, with ecpm 60, 40, 60, 60 gives counts 1, -1, 0, 1, so it has not
                // passed yet.
                String event_ecpmvalue = "mmkv_pre_empm_any_value" + condition.getEvent() + condition.getEventId();
                if (ecpm >= condition.getEcpm()) {
                    ecpm_times_count = incrementCounter(event_ecpmvalue,0);
                    if (ecpm_times_count >= condition.getTimes()) {
                        is_ecpm_ok  = true;
                    }
                } else {
                    putInt(event_ecpmvalue, -1);
                }
                break;
            case 2:
                // Case 2 counts qualifying events cumulatively and never resets on a miss.
                // Example: times 2 with ecpm 60, 40, 60 passes on the third event.
                String event_any_name = "mmkv_empm_any_times" + condition.getEvent() + condition.getEventId();
                if (ecpm >= condition.getEcpm()) {
                    ecpm_times_count = incrementCounter(event_any_name, 0);
                    if (ecpm_times_count >= condition.getTimes()) {
                        is_ecpm_ok  = true;
                    }
                }
                break;
            case 3:
                // Case 3 averages the first times events: the sum divided by times must reach the
                // threshold. Example: times 3, threshold 100, with ecpm 90, 120, 150 gives
                // averages 30, 70 and 120, so it passes on the third event. Once the total count
                // exceeds times, it never passes.
                if(cur_ecpm_count <= condition.getTimes()){
                    // The key includes the ecpm type, so cases 3 and 4 keep separate sums for the
                    // same event id.
                    String event_total = "mmkv_empm_total_ecpm" + condition.getEcpmType() + condition.getEventId();
                    ecpm_times_count = addToCounter(event_total, ecpm, 0);
                    float cur_ecpm = ecpm_times_count * 1.0f / condition.getTimes();
                    if (cur_ecpm >= condition.getEcpm()) {
                        is_ecpm_ok  = true;
                    }
                }
                break;
            case 4:
                // Case 4 compares the running sum itself against the threshold. Example: threshold
                // 100 with ecpm 40, 70 passes on the second event at a sum of 110.
                String event_total = "mmkv_empm_total_ecpm" + condition.getEcpmType() + condition.getEventId();
                ecpm_times_count = addToCounter(event_total, ecpm, 0);
                if (ecpm_times_count >= condition.getEcpm()) {
                    is_ecpm_ok  = true;
                }
                break;
        }
        return is_ecpm_ok;
    }

    /**
     * 广告相关的事件命中,进行后续事件条件检测,条件满足则加入集合.
     *
     */
    private boolean checkAdEvent(EventRule.EventCondition condition,String eventName, HashMap<String, String> map){
        // Acts only on "dnwx_self_ad" events that carry a map and only on type-3 conditions;
        // everything else returns true, meaning not applicable. A configured adType of 0 accepts
        // any resolved ad type. A pass records the hit as optional when logic is "1" and as
        // required otherwise.
        if (eventName.equals("dnwx_self_ad") && map != null) {
            //事件类型 (eventType)
            int eventType =  condition.getType();
            String eventId = condition.getEventId();
            String event = condition.getEvent();
            //需要过滤的广告类型
            int adType = condition.getAdType();

            // Resolved for every condition evaluated against this event, so the map needs an
            // ad_type entry.
            int camp_ad_type = resolveAdType(map);
            String logicType = "";

            if(3 == eventType){
                if(adType != 0 && adType != camp_ad_type){
                    Logger.info("track-keybehavior", "广告事件adtype条件不满足,ruleEvent: " + event + ",eventid: " + eventId);
                    return false;
                }
                logicType = condition.getLogic();
                boolean safe = isAdEventSafe(condition, eventName, map);
                Logger.info("track-keybehavior", "检测广告事件控制条件,ruleEvent: " + event +" ,eventid: " + eventId +" ,eventType: " +eventType+ " ,adType: " + camp_ad_type + " ,ruleAdType: " + adType + ", isAdEventSafe: " + safe);
                if(!safe){
                    Logger.info("track-keybehavior", "广告事件,out、times、loop等条件不满足,ruleEvent: " + event + ",eventid: " + eventId);
                    return false;
                }

                if ("1".equals(logicType)) {
                    condition.addOptionalHit(eventId, condition);
                } else {
                    condition.addRequiredHit(eventId, condition);
                }

                Logger.info("track-keybehavior", "广告事件满足加入集合,ruleEvent: " + event + ",eventid: " + eventId);
            }else{
                Logger.info("track-keybehavior", "检测广告事件eventType不满足！");
            }
        }

        return true;
    }

    private boolean isRuleSatisfied(EventRule rule){

        // A rule holds when, for its conditions, the required hits number at least the required
        // conditions and at least one optional hit exists wherever optional conditions are
        // configured. Null or empty sets impose nothing. Example: 3 required conditions with 2
        // hits gives false.
        boolean ok1 = true;
        boolean ok2 = true;
        List<EventRule.EventCondition> conditions = rule.getConditions();
        for (EventRule.EventCondition condition : conditions) {

            ConcurrentHashMap<String, EventRule.EventCondition> requiredConditions = condition.getRequiredConditions();
            ConcurrentHashMap<String, EventRule.EventCondition> requiredHits = condition.getRequiredHits();

            if(requiredConditions != null && requiredHits != null){
                int requiredConditionSize = requiredConditions.size();
                int requiredHitsSize = requiredHits.size();

                Logger.info("track-keybehavior","\n");
                Logger.info("track-keybehavior","\n");
                Logger.info("track-keybehavior","-----------换行-----------");
                Logger.info("track-keybehavior",condition.getEvent() + " ,必须达成事件数量: " + requiredConditionSize + " ,实际满足数量: " + requiredHitsSize);
                // Compares counts only, not which entries are present.
                if(requiredConditionSize > 0){
                    if(requiredConditionSize <= requiredHitsSize){
                        ok1 = true;
                    } else{
                        Logger.info("track-keybehavior","检测必须事件未全达成");
                        ok1 = false;
                    }
                }
            }

            ConcurrentHashMap<String, EventRule.EventCondition> optionalConditions = condition.getOptionalConditions();
            ConcurrentHashMap<String, EventRule.EventCondition> optionalHits = condition.getOptionalHits();

            if(optionalConditions != null && optionalHits != null){
                int optionalConditionSize = optionalConditions.size();
                int optionalHitsSize = optionalHits.size();
                Logger.info("track-keybehavior",condition.getEvent() + " 可选达成事件数量: " + optionalConditionSize + ",实际满足数量: " + optionalHitsSize);

                // A single optional hit is enough, whatever the number of optional conditions.
                if(optionalConditionSize > 0){
                    if(optionalHitsSize > 0){
                        ok2 = true;
                    }else{
                        Logger.info("track-keybehavior","检测可选达成事件未满足");
                        ok2 = false;
                    }
                }
            }
        }

        Logger.info("track-keybehavior_t",rule.getEventName() + " ,必须达成事件是否满足：" + ok1 + " ,可选达成事件是否满足: " + ok2);

        return (ok1 && ok2);
    }

    /**
     * loop为1、2、5类型时,经服务端检测后上报策略达成事件到大数据
     */
    private void reportStrategyReach(EventRule rule) {
        // Only loop types 1, 2 and 5 are reported. The server check runs in the background, and
        // the analytics event "reyun_strategy_reach" is sent with the rule name and config only
        // when the server code is 200. Exceptions are caught here, so activate continues to clear
        // hits.
        try {
            int loopType = rule.getLoop();
            if (1 != loopType && 2 != loopType && 5 != loopType) {
                Logger.info("track-keybehavior_t", "当前event: " + rule.getEventName() + " ,loop不是首次相关类型，不上到大数据!");
            } else {
                HashMap<String, Object> maps = new HashMap<>();
                maps.put("reyun_event", rule.getEventName());
                maps.put("config", rule.getConfig());
                pollServerCheck(rule.getEventName(), rule.getEventName(), maps, new UploadCallback() {
                    @Override
                    public void onResult(int code, String eventName, String key, HashMap<String, Object> params) {
                        Logger.info("track-keybehavior_t", "上报事件到大数据! 状态码code: " + code + " ,reyun_strategy_reach ,event: " + key + ",maps: " + params);
                        if (code == 200) {
                            DNAnalyticsAgent.trackEvents("reyun_strategy_reach", params);
                        }
                    }
                });
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void init() {
        // The stamp is written only when it is absent, so it marks the first day init ran. From
        // then on isSameDay holds on that calendar day only.
        String useDay = PrefsManager.getString("mmkv_is_same_day","");
        if(TextUtils.isEmpty(useDay)) {
            PrefsManager.putString("mmkv_is_same_day", getTodayDate());
        }
        //时间记录
        lastTickSeconds = System.currentTimeMillis() / 1000;
        // Persisted totals resume from the previous launch; startupOnlineTime keeps its initial
        // zero.
        totalOnlineTime = PrefsManager.getLong("mmkv_total_onlinetime",0);
        dayOnlineTime = PrefsManager.getLong("mmkv_day_total_onlinetime",0);
        online24HoursTime = PrefsManager.getLong("mmkv_total_24_online_time",0);

        //检测时间是否在24小时内
        if(!is24HoursActive()){
            online24HoursTime = 0;
            PrefsManager.putLong("mmkv_total_24_online_time",0);
        }
        Logger.info("track-keybehavior","关键行为控制条件工具类初始化成功!"
                + ",initStartTime: " + lastTickSeconds +
                ",totalOnlineTime_1: " + totalOnlineTime +
                ",dayTotalOnlineTime_2: " + dayOnlineTime +
                ",totalOnlineTime24H_4: " + online24HoursTime
        );
    }

    public void checkAllConditions(String eventName, HashMap<String, String> map, EventRule.EventCondition condition) {
        // Runs every type check regardless of the earlier results. Each check filters by event
        // name and condition type itself, so usually only one of them acts. The returned flags are
        // only logged; outcomes take effect through hits recorded on the condition.
        boolean adEvent = checkAdEvent(condition, eventName, map);
        boolean ecpmValue = checkEcpmEvent(condition, eventName, map);
        boolean arpu = checkArpuEvent(condition, eventName, map);
        boolean click = checkClickEvent(condition, eventName, map);
        boolean level = checkLevelEvent(condition, eventName, map);
        boolean customer = checkCustomerEvent(condition, eventName, map);
        checkTimeCondition(condition, eventName, map);
        Logger.info("track-keybehavior", "检测条件,adEvent: " + adEvent + " ,ecpmValue: " + ecpmValue + " ,arpu: " + arpu + " ,level: " + level + " ,customer: " + customer + " ,click: " + click
        );
    }

    public void setReporter(ReyunReporter reporter) {
        // May be set before or after init; activate reads it each time it is called.
        this.reporter = reporter;
    }

    /**
     * 回调达成与上传动作
     */
    public void activate(boolean isDirectActivate,EventRule rule) {
        // A non-zero active flag from TrackManager stops both the direct and the rule-driven paths
        // before anything is reported or cleared.
        int activeFlag = TrackManager.getInstance().getActiveFlag();
        if(activeFlag != 0 ){
            Logger.info("track-keybehavior_t","activityFlag: " + activeFlag + ",该配置不为0，不触发激活逻辑!");
            return;
        }
        // The direct path reports "launch" and marks the persisted activation flag, but only when
        // a reporter is set.
        if (isDirectActivate) {
            Logger.info("track-keybehavior_t","直接触发激活!, isDirectActive: " + isDirectActivate);
            if (reporter != null) {
                PrefsManager.putBoolean("has_been_reyun_activated",true);
                reporter.report("launch");
            }
            return;
        }
        if(rule == null)
            return;

        // Runs after isRuleSatisfied; it reports first and then resets state so that the same hits
        // cannot trigger the rule again.
        List<EventRule.EventCondition> conditions = rule.getConditions();
        if (reporter != null) {
            String reyun_event = rule.getEventName();
            Logger.info("track-keybehavior_t","上报事件到热云! event: " + reyun_event);
            reporter.report(reyun_event);
        }

        reportStrategyReach(rule);

        for (EventRule.EventCondition condition : conditions) {
            ConcurrentHashMap<String, EventRule.EventCondition> requiredHits = condition.getRequiredHits();
            if (requiredHits != null && requiredHits.size() > 0) {
                // ConcurrentHashMap iterators tolerate removal during the loop, so entries can be
                // removed while their keys are walked.
                for (String requiredHitKey : requiredHits.keySet()) {
                    EventRule.EventCondition hitCondition = requiredHits.get(requiredHitKey);
                    String hitEvent = hitCondition.getEvent();
                    String hitEventKey = hitCondition.getEventId();

                    // A hit on the "launch" event also sets the persisted activation flag.
                    if("launch".equals(hitEvent)){
                        PrefsManager.putBoolean("has_been_reyun_activated",true);
                    }
                    // Resets the times counter so a later round must count up from zero again.
                    putInt("mmkv_event_times_count" + hitEvent + hitEventKey,0);
                    condition.removeRequiredHit(requiredHitKey);
                    String loop_key = "mmkv_loop_count" + hitEvent + hitEventKey;
                    // The loop type comes from the outer condition, while the key is built from
                    // the hit's event and id. Writing 1 makes checkLoopAndRate refuse loops 1, 2
                    // and 5 for that key from now on.
                    if(1 == condition.getLoop() || 2== condition.getLoop() || 5 == condition.getLoop()) {
                        PrefsManager.putInt(loop_key,1);
                    }
                }
            }

            ConcurrentHashMap<String, EventRule.EventCondition> optionalHits = condition.getOptionalHits();
            if (optionalHits != null && optionalHits.size() > 0) {
                for (String optionalHitKey : optionalHits.keySet()) {
                    EventRule.EventCondition hitCondition = optionalHits.get(optionalHitKey);
                    String hitEvent = hitCondition.getEvent();
                    String hitEventKey = hitCondition.getEventId();

                    if("launch".equals(hitEvent)){
                        PrefsManager.putBoolean("has_been_reyun_activated",true);
                    }
                    putInt("mmkv_event_times_count" + hitEvent + hitEventKey,0);
                    condition.removeOptionalHit(optionalHitKey);
                    String loop_key = "mmkv_loop_count" + hitEvent + hitEventKey;
                    if(1 == condition.getLoop() || 2 == condition.getLoop() || 5 == condition.getLoop()) {
                        PrefsManager.putInt(loop_key,1);
                    }
                }
            }
        }
    }

    private void startTimer() {
        // Schedules onTrackEvent with a null map after a 5-second delay and every 5 seconds after
        // that, on the Timer's own thread. Time and custom checks still run on these ticks, while
        // checks that need a map skip them.
        if (timerStarted)
            return;
        timerStarted = true;
        if (timer == null) {
            timer = new Timer();
            Logger.debug("track-keybehavior", "启动定时器5s一轮询检测时长类型的事件条件...");
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    final String eventName = "keybehavios_time";
                    onTrackEvent(eventName, null);

                }
            }, 5000, 5000);
        }
    }



    public void onTrackEvent(String eventName, HashMap<String, String> map) {

        // Returns early while RuleRepository is disabled, before any counters change.
        if (!RuleRepository.getInstance().enabled) {
            return;
        }

        //广告加载相关事件不检测后续条件
        if (isAdLoadingEvent(eventName)) {
            return;
        }
        CopyOnWriteArrayList<EventRule> allRules = RuleRepository.getInstance().rules;

        // With no rules, nothing is evaluated and the timer is not started.
        if(allRules.size() > 0) {

            Logger.info("track-keybehavior_t","\n");
            Logger.info("track-keybehavior_t","\n");
            Logger.info("track-keybehavior_t", "新的事件埋点: " + eventName);
            // Also called from the timer's own tick, where timerStarted makes it return at once.
            startTimer();
            //规则遍历检测
            for (EventRule frule : allRules) {
                List<EventRule.EventCondition> conditions = frule.getConditions();
                Logger.info("track-keybehavior_t","\n");
                Logger.info("track-keybehavior_t","开始检测: " + frule.getEventName());
                for (EventRule.EventCondition condition : conditions) {
                    //逐个条件检测
                    checkAllConditions(eventName, map, condition);
                }
                //检测规则是否符合逻辑条件,如果全部符合逻辑条件.那么触发激活事件
                if (isRuleSatisfied(frule)) {
                    // activate clears the rule's hits, so a rule fires again only after its
                    // conditions are met anew.
                    activate(false, frule);
                }
            }
        }
    }

    private void updateOnlineTime() {
        // Adds the seconds elapsed since the last tick to each running total. Example: last tick
        // 1000 and now 1007 adds 7 seconds to the startup and total counts, and to the day and
        // 24-hour counts when their windows are active.
        if (lastTickSeconds > 0) {
            long nowSeconds = System.currentTimeMillis() / 1000;
            long elapsedTime = nowSeconds - lastTickSeconds;
            // A zero or negative gap, such as after the clock moves back, adds nothing.
            if (elapsedTime > 0) {

                //本次启动累计
                startupOnlineTime += elapsedTime;

                //累计时长
                totalOnlineTime += elapsedTime;
                PrefsManager.putLong("mmkv_total_onlinetime",totalOnlineTime);

                //当天累计时长
                if(isSameDay()){
                    dayOnlineTime += elapsedTime;
                    PrefsManager.putLong("mmkv_day_total_onlinetime",dayOnlineTime);
                }

                //24小时累计时长
                if(is24HoursActive()) {
                    online24HoursTime += elapsedTime;
                    PrefsManager.putLong("mmkv_total_24_online_time",online24HoursTime);
                }
            }
            // Advances the tick even when nothing was added, so accrual restarts from the current
            // time.
            lastTickSeconds = System.currentTimeMillis() / 1000;
        }
    }

    private boolean isSameDay() {

        // Compares the stamp stored by init with today; before init stores a stamp the value is
        // empty and never matches.
        String cacheDay = PrefsManager.getString("mmkv_is_same_day","");
        String day = getTodayDate();
        Logger.info("track-keybehavior","获取当前是否安装当天,cacheDay: " + cacheDay + "，currentDay: " + day);
        return cacheDay.equals(day);
    }

    private boolean is24HoursActive() {
        // Active when the current time is more than 0 and at most 86,400,000 ms after the stored
        // start. A start in the future gives a negative difference and false.
        long startTime = PrefsManager.getLong("MMKV_IS_24_hours",0);
        long currentTime = System.currentTimeMillis();
        // 计算时间戳差值
        long timeDifference = currentTime - startTime;
        // 86,400,000 fits in an int, so this product does not overflow before it is widened to
        // long.
        long oneDayMillis = 24 * 60 * 60 * 1000; // 24小时的毫秒数
        return timeDifference > 0 && timeDifference <= oneDayMillis;

    }

    private boolean isWithin24Hours(String timeKey) {
        // Same window test as is24HoursActive, but with a start time stored per condition key by
        // recordStartTimeIfAbsent.
        long startTime = PrefsManager.getLong(timeKey,0);
        long currentTime = System.currentTimeMillis();
        // 计算时间戳差值
        long timeDifference = currentTime - startTime;
        long oneDayMillis = 24 * 60 * 60 * 1000; // 24小时的毫秒数
        return timeDifference > 0 && timeDifference <= oneDayMillis;
    }

    /**
     * 记录开始时间(仅记录一次 ,loop类型: 5,6).
     */
    private void recordStartTimeIfAbsent(String timeKey,int loopType) {
        // Loop types 5 and 6 only. A stored 0 means unset, so the start is written once and then
        // kept; nothing here clears it, so the window does not restart.
        if(5 == loopType || 6 == loopType) {
            long start_24_hours_time = PrefsManager.getLong(timeKey, 0);
            if (start_24_hours_time == 0) {
                PrefsManager.putLong(timeKey, System.currentTimeMillis());
            }
        }
    }

    //////////////////////////////////////私有方法封装///////////////////////////////////////////////

    private void putInt(String key, int value) {
        PrefsManager.putInt(key, value);
    }

    private static boolean isAdLoadingEvent(String eventName) {
        // Any name containing "_load" is treated as a load event, and "_loadfail" names contain it
        // as well.
        if (eventName.equals("dnwx_load_fail") || eventName.equals("dnwx_loaded_ad") || eventName.equals("dnwx_load_ad"))
            return true;
        if (eventName.contains("_loadfail") || eventName.contains("_load"))
            return true;
        return false;
    }

    private boolean checkClickEvent(EventRule.EventCondition condition,String eventName, HashMap<String, String> map) {
        // Acts only on "dnwx_clicked_ad" events with a map and only on type-7 conditions. A pass
        // through out, times and loop/rate records an optional hit when logic is "1" and a
        // required hit otherwise.
        if (eventName.equals("dnwx_clicked_ad") && map != null) {

            //事件类型 (eventType)
            int eventType =  condition.getType();
            String eventid = condition.getEventId();
            String event = condition.getEvent();

            if(7 == condition.getType()){

                String logicType = condition.getLogic();

                boolean safe = isClickSafe(condition, eventName, map);
                Logger.info("track-keybehavior", "检测click事件条件,ruleEvent: " + event + ",eventType: " + eventType + ",eventid: " + eventid + " ,isClickSafe: " + safe);

                if(safe){
                    if ("1".equals(logicType)) {
                        condition.addOptionalHit(eventid, condition);
                    } else {
                        condition.addRequiredHit(eventid, condition);
                    }
                    Logger.info("track-keybehavior", "click事件条件满足加入集合，ruleEvent: " + event + ",eventid: " + eventid);
                }else{
                    Logger.info("track-keybehavior", "检测click事件out条件或times不满足,ruleEvent: " + event + ",eventid: " + eventid);
                    return false;
                }
            }

        }
        return true;
    }

    private boolean checkArpuEvent(EventRule.EventCondition condition,String eventName, HashMap<String, String> map) {

        // Acts only on "dnwx_self_ad" events with a map and only on type-6 conditions whose event
        // carries ecpm.
        if (eventName.equals("dnwx_self_ad") && map != null) {

            //事件类型 (eventType)
            int eventType =  condition.getType();
            String eventid = condition.getEventId();
            String event = condition.getEvent();

            if(6 == condition.getType()  && map.containsKey("ecpm")) {
                Logger.info("track-keybehavior", "检测Arpu事件条件,ruleEvent: " + event + ",eventid: " + eventid);
                //累积arpu
                int ecpm = Integer.parseInt(map.get("ecpm"));
                // The sum grows with every qualifying event, even when the out, times or loop
                // checks later fail. Example: rule ecpm 500 with event values 200, 200, 150 gives
                // sums 200, 400 and 550, so the third event passes this step.
                int arpuEcpm = addToCounter("mmkv_arpu_total_ecpm"+condition.getEventId(),ecpm,0);

                //规则值
                int ruleEcpm = condition.getEcpm();

                Logger.info("track-keybehavior", "检测Arpu值 arpuEcpm: " + arpuEcpm + ",ruleEcpm: " + ruleEcpm);

                if(arpuEcpm < ruleEcpm){
                    Logger.info("track-keybehavior", "检测Arpu事件arpuEcpm值条件不满足,ruleEvent: " + event + ",eventid: " + eventid);
                    return false;
                }

                String logicType = condition.getLogic();

                boolean safe = isArpuSafe(condition, eventName, map);

                Logger.info("track-keybehavior", "检测Arpu条件满足,ruleEvent: " + event +",eventid: " + eventid +",logic: " + logicType + ", isArpuSafe: " + safe);

                if(safe){

                    if ("1".equals(logicType)) {
                        condition.addOptionalHit(eventid, condition);
                    } else {
                        condition.addRequiredHit(eventid, condition);
                    }
                    Logger.info("track-keybehavior", "Arpu条件满足加入集合,ruleEvent: " + event + ",eventid: " + eventid);
                }else{
                    Logger.info("track-keybehavior", "检测Arpu条件,out或times条件不满足,ruleEvent: " + event + ",eventid: " + eventid);
                    return false;
                }
            }else{
                Logger.info("track-keybehavior", "检测Arpu事件eventType条件不满足或埋点事件ecpm为空,ruleEvent: " + event + ",eventid: " + eventid);
            }

        }
        return true;
    }

    /**
     * Type-4 conditions only. The event name must equal the configured action ignoring case; then
     * times and loop/rate decide. The map may be null here, as on timer ticks, because this path
     * does not read it.
     */
    private boolean checkCustomerEvent(EventRule.EventCondition condition,String eventName, HashMap<String, String> map) {

        //事件类型 (eventType)
        int eventType =  condition.getType();

        //只做4类型检测
        if (4 == eventType) {

            String action = condition.getAction();
            String eventid = condition.getEventId();
            String event = condition.getEvent();


            // 不区分大小写比较
            if (action.equalsIgnoreCase(eventName)) {
                boolean times = isCustomerSafe(condition, eventName, map);
                Logger.info("track-keybehavior", "检测自定义customer事件条件,ruleEvent: " + event + ",eventid: " + eventid + ", action: " + action + " ,isCustomerSafe: " + times);
                if (times) {
                    String logicType = condition.getLogic();
                    if ("1".equals(logicType)) {
                        condition.addOptionalHit(eventid, condition);
                    } else {
                        condition.addRequiredHit(eventid, condition);
                    }
                    Logger.info("track-keybehavior", "customer事件条件满足加入集合,ruleEvent: " + event + ",eventid: " + eventid);
                } else {
                    Logger.info("track-keybehavior", "检测customer事件时times条件不满足,ruleEvent: " + event + ",eventid: " + eventid);
                    return false;
                }
            } else {
                Logger.info("track-keybehavior", "自定义事件名条件不满足,服务端自定义名称为action: " + action);
                return false;
            }

        }
        return true;
    }

    private boolean checkEcpmEvent(EventRule.EventCondition condition, String eventName, HashMap<String, String> map) {

        // Acts only on "dnwx_self_ad" events with a map and only on type-2 conditions. Passing
        // checkEcpmThreshold and then out, times and loop/rate records the hit.
        if (eventName.equals("dnwx_self_ad") && map != null) {

            //事件类型 (eventType)
            int eventType =  condition.getType();
            String eventid = condition.getEventId();
            String event = condition.getEvent();

            if(2 == eventType){
                Logger.info("track-keybehavior", "开始检测ecpm事件中ecpmValue条件,ruleEvent: " + event + ",eventid: " + eventid);
                int camp_ecpm_type = condition.getEcpmType();
                int camp_ad_type = resolveAdType(map);
                // The ad type must match exactly, so unlike checkAdEvent a configured 0 accepts
                // nothing here. Returning true marks the condition as not applicable, not as
                // failed.
                if(camp_ecpm_type == 0 || condition.getAdType() != camp_ad_type || !map.containsKey("ecpm")){
                    Logger.info("track-keybehavior", "检测中时发现条件 ecpmType 或 AdType 或 埋点中的map集合无ecpm 相关错误.");
                    return true;
                }
                boolean times = checkEcpmThreshold(camp_ecpm_type, condition,map);
                if (times) {
                    String logicType = condition.getLogic();

                    boolean safe = isEcpmValueSafe(condition, eventName, map);
                    Logger.info("track-keybehavior", "检测ecpmValue条件结果为:" + times + ",ruleEvent: " + event + ",eventid: " + eventid + ",isEcpmValueSafe: " + safe );
                    if (safe) {

                        if ("1".equals(logicType)) {
                            condition.addOptionalHit(eventid, condition);
                        } else {
                            condition.addRequiredHit(eventid, condition);
                        }
                        Logger.info("track-keybehavior", "ecpmValue条件满足加入集合,ruleEvent: " + event + ",eventid: " + eventid);
                    } else {
                        Logger.info("track-keybehavior", "检测ecpmValue条件,out或times条件不满足,ruleEvent: " + event + ",eventid: " + eventid);
                        return false;
                    }
                }else{
                    return false;
                }

            }

        }
        return true;
    }

    /**
     * Type-5 conditions only. The event name is tested for the finish, fail and start prefixes in
     * that order, giving level types 2, 3 and 1, and the rest of the name is the level. Example:
     * "sdk_finish_level_12" gives type 2 and level "12". Both the type and the level, compared
     * ignoring case, must match the rule.
     */
    private boolean checkLevelEvent(EventRule.EventCondition condition, String eventName, HashMap<String, String> map) {
        //事件类型 (eventType)
        int eventType =  condition.getType();
        String eventid = condition.getEventId();
        String level = "";
        int level_type = 0;

        if(5 == eventType){

            if (eventName.contains("sdk_finish_level_")) {
                level_type = 2;
                level = eventName.replace("sdk_finish_level_", "");
            } else if (eventName.contains("sdk_fail_level_")) {
                level_type = 3;
                level = eventName.replace("sdk_fail_level_", "");
            } else if (eventName.contains("sdk_start_level_")) {
                level_type = 1;
                level = eventName.replace("sdk_start_level_", "");
            }

            // Names without any of the three prefixes leave the level empty, and the condition is
            // treated as not applicable.
            if(!TextUtils.isEmpty(level)) {

                //配置的事件
                String event = condition.getEvent();
                int ruleLevelType = condition.getLevelType();
                //配置的关卡数
                String ruleLevel = condition.getLevel();

                Logger.info("track-keybehavior", "检测level条件,level: " + level + " ,ruleLevel: " + ruleLevel + " ,level_type: " + level_type + " ,ruleLevelType: " + ruleLevelType);

                if(level_type == ruleLevelType && level.equalsIgnoreCase(ruleLevel)){
                    String logicType = condition.getLogic();

                    boolean safe = isLevelSafe(condition, eventName, map);

                    Logger.info("track-keybehavior", "level条件,isLevelSafe: " + safe);

                     if(safe) {

                        if ("1".equals(logicType)) {
                            condition.addOptionalHit(eventid, condition);
                        } else {
                            condition.addRequiredHit(eventid, condition);
                        }
                        Logger.info("track-keybehavior", "检测level条件满足加入集合,ruleEvent: " + event + ",eventid: " + eventid + ",logic: " + logicType);
                    }else{
                        Logger.info("track-keybehavior", "检测level条件times计数不满足,ruleEvent: " + event + ",eventid: " + eventid);
                        return false;
                    }
                }else{
                    return false;
                }
            }else{
                Logger.info("track-keybehavior", "检测level条件,eventid: " + eventid + " ,level不满足为空!");
            }
        }else{
            Logger.info("track-keybehavior", "检测level条件,eventid: " + eventid + " ,eventType不满足!");
        }
        return true;
    }
}
