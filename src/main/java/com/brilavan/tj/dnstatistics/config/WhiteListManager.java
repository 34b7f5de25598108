/*
 * Keeps one allow list of event names and two lists of counted event names, first filled from
 * preferences and then refreshed from a server config. requestServerWhiteConfig reloads the cached
 * lists on the calling thread, then on the executor checks a six-hour throttle and builds a query
 * of app and device values. fetchWhiteListConfig retries with doubling delays until an HTTP 200
 * reply, then hands its gunzipped JSON to each parser in turn. The list parsers write the raw
 * arrays back to preferences, where loadWhiteListCache finds them on the next start. isInWhiteList
 * and getEventListType read the lists, and trackCountEvent keeps per-event counts in preferences
 * and emits a summary event once a count reaches 30.
 */
package com.brilavan.tj.dnstatistics.config;

import android.text.TextUtils;

import com.brilavan.core.common.http.HttpClientManager;
import com.brilavan.core.common.http.HttpResponse;
import com.brilavan.core.common.utils.Logger;
import com.brilavan.core.common.utils.PrefsManager;
import com.brilavan.core.common.utils.UrlUtils;
import com.brilavan.core.kinetic.common.param.Utils;
import com.brilavan.tj.dnstatistics.data.DnDataUtils;
import com.brilavan.core.common.task.TaskExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 白名单管理类
 */
public class WhiteListManager {

    /**
     * Stays null until a cached or server name list appears; while null, isInWhiteList lets every
     * event through, but once created and empty it blocks every event.
     */
    private LinkedList<String> whiteList;

    /**
     * Created in the constructor and only cleared or refilled afterwards, so getEventListType can
     * rely on it; a member name is typed 1.
     */
    private ArrayList<String> countEvents;

    /**
     * Checked after countEvents, so a name present in both lists is typed 1, not 2.
     */
    private ArrayList<String> adCountEvents;

    private static WhiteListManager instance;

    /**
     * whiteList is not created here, so filtering stays off until a names list is loaded or
     * received.
     */
    private WhiteListManager() {

        if (countEvents == null) {
            countEvents = new ArrayList<>();
        }

        if (adCountEvents == null) {
            adCountEvents = new ArrayList<>();
        }
    }

    public static WhiteListManager getInstance() {
        if (instance == null) {
            instance = new WhiteListManager();
        }
        return instance;
    }

    /**
     * 初始化缓存的白名单配置
     */
    public synchronized void loadWhiteListCache() {
        try {
            // Same key that parseWhiteListNames writes and shouldRequestWhiteConfig checks.
            String nameCache = PrefsManager.getString("mmkv_whiteconfig_name", "");
            if (!TextUtils.isEmpty(nameCache)) {
                // The list is created before parsing, so a cached "[]" leaves an empty, non-null
                // list and isInWhiteList then rejects every event.
                if (whiteList == null) {
                    whiteList = new LinkedList<>();
                }
                Logger.debug("tj-dnstatistics", "cache names: " + nameCache);
                JSONArray nameArray = new JSONArray(nameCache);
                // An empty array keeps the current contents instead of clearing them; the same
                // rule holds for both count lists below.
                if (nameArray.length() > 0) {
                    whiteList.clear();
                    for (int i = 0; i < nameArray.length(); i++) {
                        whiteList.add(nameArray.getString(i));
                    }
                }
            }

            // Written by parseCountEvents, which stores the array even when it is empty.
            String countEventncache = PrefsManager.getString("sdk_black_countevents", "");
            if (!TextUtils.isEmpty(countEventncache)) {
                Logger.debug("tj-dnstatistics", "cache countEvents: " + countEventncache);
                JSONArray nameArray = new JSONArray(countEventncache);
                if (nameArray.length() > 0) {
                    countEvents.clear();
                    for (int i = 0; i < nameArray.length(); i++) {
                        countEvents.add(nameArray.getString(i));
                    }
                }
            }

            String adcountEventncache = PrefsManager.getString("sdk_black_adcountevents", "");
            if (!TextUtils.isEmpty(adcountEventncache)) {
                Logger.debug("tj-dnstatistics", "cache adCountEvents: " + adcountEventncache);
                JSONArray nameArray = new JSONArray(adcountEventncache);
                if (nameArray.length() > 0) {
                    adCountEvents.clear();
                    for (int i = 0; i < nameArray.length(); i++) {
                        adCountEvents.add(nameArray.getString(i));
                    }
                }
            }

        } catch (Throwable throwable) {
            // One try covers all three caches, so a bad names cache also stops both count lists
            // from loading and leaves them as they were.
            throwable.printStackTrace();
            Logger.debug("tj-dnstatistics", "initWhiteListCache: " + throwable);
        }
    }

    /**
     * 解析服务端下发的白名单事件名称
     */
    public synchronized void parseWhiteListNames(JSONObject whiteListConfig) {
        try {
            // A config without a names key leaves the list and its cache untouched.
            if (whiteListConfig.has("names")) {
                if (whiteList == null) {
                    whiteList = new LinkedList<>();
                }
                JSONArray names = whiteListConfig.getJSONArray("names");
                // For an empty array the list may be created but is neither cleared nor cached, so
                // the previous names stay in force.
                if ((names != null) && (names.length() > 0)) {
                    whiteList.clear();
                    for (int i = 0; i < names.length(); i++) {
                        whiteList.add(names.getString(i));
                    }
                    PrefsManager.putString("mmkv_whiteconfig_name", names.toString());
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            Logger.debug("tj-dnstatistics", "whiteListNamesParse throwable: " + throwable);
        }
    }

    /**
     * 是否允许请求白名单配置
     */
    public boolean shouldRequestWhiteConfig() {
        long currentTimeStamp = System.currentTimeMillis();
        long lastRequestTime = PrefsManager.getLong("mmkv_whiteconfig_request_time", 0L);
        /*增加本地是否有缓存的白名单，如果没有，则直接请求*/
        String historyNameConfig = PrefsManager.getString("mmkv_whiteconfig_name", "");
        Logger.debug("tj-dnstatistics", "requestWhiteListConfig currentTime: " + currentTimeStamp + " ,oldTime: " + lastRequestTime + " ,historyNameConfig: " + historyNameConfig);

        boolean requestConfig = true;
        if (lastRequestTime != 0) {
            // Skips the request only when the last stamp is within six hours (21,600,000 ms)
            // either side of now and a names cache exists. Example: last 1,000,000, now 20,000,000
            // gives 19,000,000, within range, so no request. An empty names cache forces a request
            // whatever the time.
            if ((Math.abs(currentTimeStamp - lastRequestTime) <= 6 * 60 * 60 * 1000L) && !TextUtils.isEmpty(historyNameConfig)) {
                requestConfig = false;
            } else {
                // The stamp is written when a request is allowed, before it is made, so a failed
                // fetch still delays the next one by six hours unless the names cache is empty.
                PrefsManager.putLong("mmkv_whiteconfig_request_time", currentTimeStamp);
            }
        } else {
            // A zero stamp means no request has been recorded, so one is always allowed.
            PrefsManager.putLong("mmkv_whiteconfig_request_time", currentTimeStamp);
        }

        return requestConfig;
    }

    /**
     * 判断事件的计数类型：1 为自定义计数事件，2 为广告计数事件，-1 代表非计数事件
     */
    public synchronized int getEventListType(String eventName){
        int result = -1;
        // Null or empty names are always typed -1.
        if(!TextUtils.isEmpty(eventName)){
            if ((countEvents != null) && countEvents.contains(eventName)) {
                result = 1;
            }else if((adCountEvents != null) && adCountEvents.contains(eventName)){
                result = 2;
            }
        }
        return result;
    }

    /**
     * 判断白名单是否包含该eventName
     *
     * @return true:允许发送,false:本地过滤
     */
    public synchronized boolean isInWhiteList(String eventName) {
        /*白名单为非null，则做判定，否则放过*/
        if (whiteList != null) {
            int size = whiteList.size();
            Logger.debug("tj-dnstatistics", "whiteList size: " + size);
            if (size > 0) {
                // Exact, case-sensitive match against the received names.
                return whiteList.contains(eventName);
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * 获取线上白名单配置
     */
    public void requestServerWhiteConfig() {
        /*首先加载缓存白名单*/
        loadWhiteListCache();

        // The throttle check, request and retry sleeps all run on the executor, so the caller is
        // not held up by the network.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    /*判断当前是否允许发起白名单配置请求*/
                    if (shouldRequestWhiteConfig()) {
                        JSONObject postData = new JSONObject();
                        postData.put("appid", Utils.get_appid());
                        postData.put("pid", Utils.get_prjid());
                        postData.put("cha_id", Utils.getChannel());
                        postData.put("imei", Utils.get_imei());
                        postData.put("oaid", Utils.get_oaid());
                        postData.put("lsn", Utils.get_c_lsn());

                        // Kept when getHostUrl throws or returns null.
                        String host = "default-host.example";
                        try {
                            String url = Utils.getHostUrl("d", "");
                            // Keeps the text after the first dot, e.g. "a.b.c" becomes "b.c"; with
                            // no dot, indexOf gives -1 and the whole string is kept.
                            host = url.substring(url.indexOf(".") + 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.info("tj-dnstatistics", "host Exception: " + e.getMessage());
                        }
                        postData.put("host", host);
                        String urlStr = Utils.getHostUrl("c", "/v2/getBigSdkEvent?value=");
                        // The whole JSON object travels URL-encoded in the single value query
                        // parameter.
                        urlStr = urlStr + UrlUtils.encode(postData.toString());

                        Logger.info("tj-dnstatistics", "getWhiteListConfig_URL: " + urlStr);

                        fetchWhiteListConfig(urlStr);
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    Logger.debug("tj-dnstatistics", "requestServerWhiteConfig throwable: " + throwable);
                }
            }
        });

    }

    /**
     * 白名单配置接口的网络请求
     */
    public void fetchWhiteListConfig(String urlStr) {
        // Six attempts in all: after failures 1 to 5 the wait is 1, 2, 4, 8 and 16 minutes, 31
        // minutes in total; after the sixth failure the loop ends without waiting.
        int time = 6;
        int i = 0;
        while (time > 0) {
            HttpResponse httpResponse = HttpClientManager.getInstance().getBytes(urlStr);
            Logger.debug("tj-dnstatistics", "whiteListConfig body: " + httpResponse);
            // Any other code is retried; a 200 always ends the loop, even when the body is null or
            // does not parse.
            if (httpResponse.getCode() == 200) {

                try {
                    byte[] body = httpResponse.getBytes();
                    if (body != null) {
                        // The body is gzip-compressed; the decoded bytes become a string in the
                        // platform default charset.
                        String whiteListConfig = new String(DnDataUtils.unGzip(body));
                        Logger.debug("tj-dnstatistics", "whiteListConfig: " + whiteListConfig);

                        // Each parser catches its own errors, so a bad section does not keep the
                        // later sections from being applied.
                        JSONObject configObject = new JSONObject(whiteListConfig);
                        /*解析白名单配置中的白名单功能开关控制*/
                        parseWhiteFlag(configObject);
                        /*解析白名单配置、更新缓存使用的白名单事件名称*/
                        parseWhiteListNames(configObject);
                        /*解析白名单配置中的计数事件配置、更新缓存*/
                        parseCountEvents(configObject);
                        /*解析白名单配置中的广告事件配置、更新缓存*/
                        parseAdCountEvents(configObject);
                        /*解析白名单配置中的一些参数控制*/
                        parseCfg(configObject);
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    Logger.debug("tj-dnstatistics", "httpsRequest throwable: " + throwable);
                }
                break;
            }

            //五次失败重试
            //请求的白名单配置失败，则几倍上升的指数型重试
            time--;
            if (time > 0) {
                i++;
                double pow = Math.pow(2.0d, i - 1);
                // Example: third failure gives i = 3, 2^(3-1) = 4, so 4 × 60 × 1000 = 240,000 ms.
                long delayMillis = (long) pow * 60 * 1000L;
                try {
                    Logger.debug("tj-dnstatistics", "next request time: " + delayMillis / 1000 + "s.");
                    // An interrupted sleep is only logged; the next attempt follows at once.
                    Thread.sleep(delayMillis);
                } catch (Throwable th) {
                    th.printStackTrace();
                    Logger.debug("tj-dnstatistics", "retry5times throwable: " + th);
                }
            }
        }
    }

    /**
     * 解析白名单配置中的计算事件配置、更新缓存使用的计数事件名称
     */
    public synchronized void parseCountEvents(JSONObject whiteListConfigBody) {
        try {
            if (whiteListConfigBody.has("countEvents")) {
                JSONArray countEvents = whiteListConfigBody.optJSONArray("countEvents");
                // An empty array leaves the current list unchanged, yet that empty array is still
                // cached below.
                if ((countEvents != null) && (countEvents.length() > 0)) {
                    this.countEvents.clear();
                    for (int i = 0; i < countEvents.length(); i++) {
                        this.countEvents.add(countEvents.getString(i));
                    }
                }
                PrefsManager.putString("sdk_black_countevents", countEvents.toString());
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            Logger.debug("tj-dnstatistics", "countEventsParse Throwable: " + throwable);
        }
    }

    /**
     * 解析白名单配置中的广告计数事件配置、更新缓存使用的计数事件名称
     */
    public synchronized void parseAdCountEvents(JSONObject whiteListConfigBody) {
        try {
            // Same rules as parseCountEvents, but failures are not logged.
            if (whiteListConfigBody.has("adCountEvents")) {
                JSONArray adCountEvents = whiteListConfigBody.optJSONArray("adCountEvents");
                if ((adCountEvents != null) && (adCountEvents.length() > 0)) {
                    this.adCountEvents.clear();
                    for (int i = 0; i < adCountEvents.length(); i++) {
                        this.adCountEvents.add(adCountEvents.getString(i));
                    }
                }
                PrefsManager.putString("sdk_black_adcountevents", adCountEvents.toString());
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * 解析白名单配置中的白名单功能开关控制
     */
    private void parseWhiteFlag(JSONObject configObject) {
        try {
            if (configObject.has("white_flag")) {
                String white_flag = configObject.optString("white_flag");
                // An empty flag is not stored, so the previously stored flag stays.
                if (!TextUtils.isEmpty(white_flag)) {
                    PrefsManager.putString("mmkv_white_flag", white_flag);
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            Logger.debug("tj-dnstatistics", "whiteFlagParse throwable: " + throwable);
        }
    }

    /**
     * 解析白名单配置中的一些参数控制、更新缓存
     */
    public void parseCfg(JSONObject whiteListConfigBody) {
        try {
            if (whiteListConfigBody.has("cfg")) {
                JSONObject cfg = whiteListConfigBody.optJSONObject("cfg");
                if (cfg != null) {
                    // optInt gives 0 and optString an empty string for absent fields, so a cfg
                    // missing a field overwrites its stored value with 0 or "".
                    PrefsManager.putInt("mmkv_bd_gap", cfg.optInt("bd_gap"));
                    PrefsManager.putInt("mmkv_bd_mount", cfg.optInt("bd_mount"));
                    PrefsManager.putInt("mmkv_bd_enable", cfg.optInt("bd_enable"));
                    PrefsManager.putString("mmkv_bd_url", cfg.optString("bd_url"));
                    PrefsManager.putString("mmkv_bd_ip", cfg.optString("bd_ip"));
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            Logger.debug("tj-dnstatistics", "cfgParse throwable: " + throwable);
        }
    }

    /**
     * 计数事件自增，累计达到30次时上报计数事件并清空本地计数
     */
    public synchronized void trackCountEvent(int eventsType, String eventName, Map<String, Object> ad_params) {
        // Type 1 counts per event name; every other type is handled as an ad event and counts per
        // name plus ad_sid.
        if (eventsType == 1) {
            String customEventKey = "mmkv_custom_count_" + eventName;
            DnDataUtils.getInstance().addCount(customEventKey, 1);/*自定义事件计数自增*/
            // The count is read back from preferences under the same key after the increment.
            int count = PrefsManager.getInt(customEventKey, 0);
            Logger.debug("tj-dnstatistics", "trackCountEvent: " + eventName + " ,count: " + count);
            /* 触发发送的最低阈值=30*/
            if (count < 30) {
                return;
            }
            Map<String, Object> eventParams = new HashMap<>();
            eventParams.put("_counts", count);
            /*组装计数事件*/
            EventTracker.getInstance().trackEvent("_count_" + eventName, eventParams);
            /*清空本地计数*/
            PrefsManager.putInt(customEventKey, 0);
        } else {
            // With null or empty ad_params an ad event is neither counted nor sent.
            if (ad_params != null && ad_params.size() > 0) {
                String sid = (String) ad_params.get("ad_sid");
                // Name and sid are joined with no separator, e.g. "show" and "s1" give
                // "mmkv_ad_count_shows1"; a missing sid becomes the text "null" in the key.
                String adEventKey = "mmkv_ad_count_" + eventName + sid;
                DnDataUtils.getInstance().addCount(adEventKey, 1);/*广告事件计数自增*/
                int count = PrefsManager.getInt(adEventKey, 0);
                Logger.debug("tj-dnstatistics", "trackCountEvent: " + eventName + " ,count: " + count);
                /* 触发发送的最低阈值=30*/
                if (count < 30) {
                    return;
                }
                Map<String, Object> eventParams = new HashMap<>();
                eventParams.put("_counts", count);
                eventParams.put("sid", sid);
                /*组装计数事件*/
                EventTracker.getInstance().trackEvent("_count_" + eventName, eventParams);
                /*清空本地计数*/
                PrefsManager.putInt(adEventKey, 0);
            }
        }
    }


}
