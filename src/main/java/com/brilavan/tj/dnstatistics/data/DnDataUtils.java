/*
 * Holds the statistics SDK's shared state and helpers in one lazily created singleton. Custom and
 * common parameter maps live in memory and are mirrored to preferences as JSON strings. The save
 * methods write those strings, and the restore methods merge them back with put, so a restore run
 * after new values are added would overwrite them with stored ones. Reporting settings are read
 * from preferences with built-in defaults. The gzip helpers pack and unpack payload bytes, and
 * trackAdEvent maps raw ad event names to composed names it passes to EventTracker.
 */
package com.brilavan.tj.dnstatistics.data;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.umeng.commonsdk.UMConfigure;
import com.brilavan.core.common.http.HttpClientManager;
import com.brilavan.core.common.http.HttpHelper;
import com.brilavan.core.common.http.HttpResponse;
import com.brilavan.core.common.utils.Logger;
import com.brilavan.core.common.utils.PrefsManager;
import com.brilavan.core.common.utils.TimeManager;
import com.brilavan.core.kinetic.manager.EventReporter;
import com.brilavan.core.kinetic.common.param.Utils;
import com.brilavan.tj.dnstatistics.config.EventTracker;
import com.brilavan.tj.dnstatistics.constant.DnConstants;
import com.brilavan.tj.dnstatistics.init.SdkInitTracker;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

public class DnDataUtils {
    private static final String TAG = "tj-dnstatistics";
    /**
     * Filled asynchronously by initLocation; stays empty until a location response has been
     * parsed.
     */
    public String city = "";
    public String ip = "";
    /**
     * Merged from stored JSON by restoreCustomParameters and from JSON strings by
     * addCustomParameters; persisted by saveCustomParameters.
     */
    public HashMap<String, Object> customParameters = new HashMap<>();
    /**
     * Replaced as a whole by setCommonFields and merged from storage by restoreCommonParameters;
     * persisted by saveCommonParameters.
     */
    public HashMap<String, Object> commonParameters = new HashMap<>();
    private static DnDataUtils instance;

    private DnDataUtils() {
    }

    /**
     * Synchronized, so concurrent first calls still create a single instance.
     */
    public static synchronized DnDataUtils getInstance() {
        if (instance == null) {
            instance = new DnDataUtils();
        }
        return instance;
    }

    /**
     * Reads the stream in 1024-byte chunks until read returns -1. Any failure, such as input that
     * is not gzip data, is logged and null is returned instead of throwing.
     */
    public static byte[] unGzip(byte[] data) {
        GZIPInputStream gunzip = null;
        ByteArrayInputStream in = null;
        ByteArrayOutputStream out = null;
        byte[] result = null;
        try {
            in = new ByteArrayInputStream(data);
            gunzip = new GZIPInputStream(in);
            byte[] buffer = new byte[1024];
            int offset = -1;
            out = new ByteArrayOutputStream();
            while ((offset = gunzip.read(buffer, 0, buffer.length)) != -1) {
                out.write(buffer, 0, offset);
            }
            result = out.toByteArray();
            out.flush();
        } catch (Throwable e) {
            e.printStackTrace();
            Logger.e(TAG, "unGZip Throwable: " + e);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (gunzip != null) {
                    gunzip.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (Throwable e) {
                e.printStackTrace();
                Logger.e(TAG, "unGZip Throwable2: " + e);
            }
        }

        return result;
    }

    /**
     * Compresses the string's bytes in the platform default charset. Closing the GZIP stream
     * before toByteArray writes the trailer; reading the buffer earlier would give truncated data.
     * Returns null on IOException.
     */
    public byte[] gzip(String str) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(str.getBytes().length);
        byte[] result = null;
        try {
            GZIPOutputStream gzip = new GZIPOutputStream(out);
            gzip.write(str.getBytes());
            gzip.close();
            result = out.toByteArray();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /** bdip **/
    public String getBdIp() {
        // An empty stored value falls back to the built-in constant.
        String bdIp = PrefsManager.getString("mmkv_bd_ip", "");
        String constIp = DnConstants.DEFAULT_BD_IP;
        if (TextUtils.isEmpty(bdIp)) {
            return constIp;
        }
        return bdIp;
    }

    /** bdurl**/
    public String getBdUrl() {
        String bdUrl = PrefsManager.getString("mmkv_bd_url", "");
        if (TextUtils.isEmpty(bdUrl)) {
            return Utils.getHostUrl("d", "/v4/postSdkData");
        }
        return bdUrl;
    }

    /** bd开关
     * @return 默认1开 0关
     */
    public int getBdEnable() {
        // Defaults to 1 (on) when nothing has been stored.
        int on_off = PrefsManager.getInt("mmkv_bd_enable", 1);
        return on_off;
    }

    public  HashMap<String, Object> buildTimeMap(String action_type,int passer_time) {
        HashMap<String,Object> map = new HashMap<>();
        // Milliseconds since EventTracker's last active time, clamped to 0 if the clock reads
        // earlier than that mark.
        int duration = (int) (TimeManager.getInstance().getCurrentDate().getTime()- EventTracker.getInstance().lastActiveTime);
        if(duration<0){
            duration = 0;
        }
        int passerTimeV = 0;
        map.put("duration",duration);
        // A passer_time of 0 means "measure it": the millisecond gap since the reporter's start
        // time is cast to int and then divided by 1000 to get seconds.
        if (passer_time == 0) {
            passerTimeV = (int) (TimeManager.getInstance().getCurrentDate().getTime()- EventReporter.getStartTime()) / 1000;
        } else {
            passerTimeV = passer_time;
        }
        int max_play_time = 40;
        // Values above 40 are capped and flagged; for example, a start 100 s ago gives time 40,
        // str_time 40 and time_error "ad_time_error", while 25 s gives 25 with no flag.
        if(passerTimeV>max_play_time){
            map.put("time",max_play_time);
            map.put("str_time", max_play_time);
            map.put("time_error", "ad_time_error");
        }else{
            map.put("time",passerTimeV);
            map.put("str_time", passerTimeV);
        }
        return map;
    }

    /**
     * 获取上报间隔
     */
    public int getBdGap() {
        // Defaults to 60 when no interval has been stored.
        int gap = PrefsManager.getInt("mmkv_bd_gap", 60);
        return gap;
    }


    /**
     * 登陆id
     */
    public String getLoginId() {
        return PrefsManager.getString("mmkv_login_id", "");
    }

    /**
     * 获取上传最大数量
     */
    public int getBdMount(){

        // Defaults to 30 when no maximum has been stored.
        return PrefsManager.getInt("mmkv_bd_mount", 30);
    }


    /**
     * 友盟ZID
     */
    public String getUmengZid(Context context) {
        String zid = PrefsManager.getString("_DN_STATISTICS_UMZID", "");
        // A cached ZID is returned directly; otherwise it is fetched from the Umeng SDK and cached
        // only if non-empty, so an empty result is retried on the next call.
        if (TextUtils.isEmpty(zid)) {
            try {
                zid = UMConfigure.getUmengZID(context);
                if(TextUtils.isEmpty(zid)){
                    return "";
                }
                PrefsManager.putString("_DN_STATISTICS_UMZID", zid);
            } catch (Throwable t) {
                // On failure zid keeps its empty cached value and that is returned.
                t.printStackTrace();
            }
        }

        return zid;
    }

    public void restoreCommonParameters() {
        try {
            // Stored keys overwrite any in-memory keys of the same name; keys that exist only in
            // memory are kept.
            String historyCommonParameter = PrefsManager.getString("mmkv_common_parameter", "");
            if (!TextUtils.isEmpty(historyCommonParameter)) {
                Logger.d(TAG, "historyCommonParameterToMap historyCustomParameter json: " + historyCommonParameter);
                JSONObject jsonObject = new JSONObject(historyCommonParameter);
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object value = jsonObject.get(key);
                    commonParameters.put(key, value);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
            Logger.d(TAG, "historyCommonParameterToMap Throwable: " + t);
        }
    }


    public void restoreCustomParameters() {
        try {
            // Same merge as restoreCommonParameters, but for the custom map and its own preference
            // key.
            String historyCustomParameter = PrefsManager.getString("mmkv_custom_parameter", "");
            if (!TextUtils.isEmpty(historyCustomParameter)) {
                Logger.d(TAG, " historyCustomParameterToMap historyCustomParameter json: " + historyCustomParameter);
                JSONObject jsonObject = new JSONObject(historyCustomParameter);
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object value = jsonObject.get(key);
                    customParameters.put(key, value);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
            Logger.d(TAG, "historyCustomParameterToMap Throwable: " + t);
        }
    }

    /**
     * Synchronized so that the read, add and write are not interleaved between callers on this
     * instance; for example, a stored 3 plus count 2 stores and returns 5.
     */
    public synchronized int addCount(String key, int count) {
        int last = PrefsManager.getInt(key, 0);
        last += count;
        PrefsManager.putInt(key, last);
        return last;
    }

    public boolean isNetworkAvailable(Context context) {
        // Starts true, so if the system lookup throws, the network is reported as available; only
        // a missing ConnectivityManager or an absent or unavailable active network gives false.
        boolean available = true;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                available = false;
            } else {
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                available = info != null && info.isAvailable();
            }
        } catch (Throwable t) {
            t.printStackTrace();
            Logger.e(TAG, "isNetworkAvailable Throwable: " + t);
        }
        return available;
    }


    public boolean isBuyChannelSet() {
        return PrefsManager.getBoolean("mmkv_is_set_buychannel", false);
    }

    public void initLocation() {
        // The callback runs later; city and ip keep their earlier values until a body with a
        // "location" object arrives, because getJSONObject throws before either field is assigned.
        HttpClientManager.getInstance().getAsync(Utils.getHostUrl("myip", "/cn?json"), null, new HttpHelper.HttpCallback() {
            @Override
            public void onResult(HttpResponse httpResponse) {
                if (!TextUtils.isEmpty(httpResponse.getBody())) {
                    try {
                        JSONObject bodyJson = new JSONObject(httpResponse.getBody());
                        JSONObject location = bodyJson.getJSONObject("location");
                        city = location.optString("city");
                        ip = bodyJson.optString("ip");
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.e(TAG, "locationInit is error: " + e.getMessage());
                    }
                } else {
                    Logger.d(TAG, "locationInit body is null.");
                }
            }
        }, "DNDataUtils");
    }

    public void putInt(String key, int value) {
        PrefsManager.putInt(key, value);
    }

    public void saveCommonParameters() {
        // An empty map writes nothing, so the previously stored JSON stays in preferences.
        if (commonParameters != null && commonParameters.size() > 0) {
            JSONObject commonJson = new JSONObject(commonParameters);
            String commonString = commonJson.toString();
            PrefsManager.putString("mmkv_common_parameter", commonString);
        }
    }

    public void saveCustomParameters() {
        if (customParameters != null && customParameters.size() > 0) {
            JSONObject customJson = new JSONObject(customParameters);
            PrefsManager.putString("mmkv_custom_parameter", customJson.toString());
        }
    }

    public void markTime() {
        // Stores wall-clock milliseconds, not TimeManager's time.
        SdkInitTracker.getInstance().lastMarkTime = System.currentTimeMillis();
    }

    public void setCommonFields(Map<String, Object> fields) {
        try {
            // A null or empty map leaves the current common parameters and the stored copy
            // unchanged.
            if (fields != null && fields.size() > 0) {
                Logger.d(TAG, "setCommonFields map: " + fields);
                if (commonParameters != null) {
                    commonParameters.clear();
                    commonParameters.putAll(fields);
                    saveCommonParameters();
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
            Logger.d(TAG, "setCommonFields Throwable: " + t);
        }
    }


    public void addCustomParameters(String extraString) {
        Logger.d(TAG, " trackCustomParameter json: " + extraString);
        try {
            // Each key in the JSON object is added to or overwrites the custom map. The save call
            // runs even for empty input, but it writes only when the map is non-empty.
            if (!TextUtils.isEmpty(extraString)) {
                JSONObject jsonObject = new JSONObject(extraString);
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object value = jsonObject.get(key);
                    customParameters.put(key, value);
                    Logger.d(TAG, " trackCustomParameter key: " + key + " value: " + value);
                }
            }
            saveCustomParameters();
        } catch (Throwable t) {
            t.printStackTrace();
            Logger.d(TAG, "trackCustomParameter Throwable: " + t);
        }
    }


    /**
     * Both eventName and map must be non-null: the switch and the keySet loop throw otherwise.
     * Names outside the six ad events keep keys empty and are tracked under their own name.
     */
    public void trackAdEvent(String eventName, HashMap<String, String> map) {
        String keys = "";
        int type = -1;
        HashMap<String, Object> params = new HashMap<>();
        switch (eventName) {
            case "dnwx_load_ad":
                type = 4;
                break;
            case "dnwx_loaded_ad":
                type = 3;
                break;
            case "dnwx_load_fail":
                type = 5;
                break;
            case "dnwx_ad":
                type = 0;
                break;
            case "dnwx_self_ad":
                type = 1;
                break;
            case "dnwx_clicked_ad":
                type = 2;
                break;
            default:
                break;
        }
        // Each numeric type maps to a suffix; for example, "dnwx_ad" becomes type 0 and keys
        // "showed".
        switch (type) {
            case 4:
                keys = "load";
                break;
            case 3:
                keys = "loaded";
                break;
            case 5:
                keys = "loadfail";
                break;
            case 0:
                keys = "showed";
                break;
            case 1:
                keys = "show";
                break;
            case 2:
                keys = "click";
                break;
            default:
                break;
        }
        // The event_name entry is dropped. Keys containing "duration" with an integer string are
        // stored as Integer (for example, "12" becomes 12), while non-numeric text such as "abc"
        // stays a string.
        for (String key : map.keySet()) {
            if ("event_name".equals(key))
                continue;
            String value = map.get(key);
            if (key.contains("duration") && !TextUtils.isEmpty(value)) {
                try {
                    params.put(key, Integer.valueOf(value));
                } catch (Exception e) {
                    params.put(key, value);
                }
            } else {
                params.put(key, value);
            }

        }
        if (keys.length() > 0) {
            // Show, self-show and click events are also tracked once without position; with
            // ad_type "video", "dnwx_ad" first sends "ad_video_showed".
            if (eventName.equals("dnwx_ad") || eventName.equals("dnwx_self_ad")
                    || eventName.equals("dnwx_clicked_ad")) {
                EventTracker.getInstance().trackEvent("ad_" + map.get("ad_type") + "_" + keys, params);
            }
            // The load, loaded and loadfail suffixes all contain "load" and use "default" as
            // position. For example, "dnwx_load_ad" becomes "ad_video_default_load", while
            // "dnwx_ad" with ad_pos "home" becomes "ad_video_home_showed".
            String pos = keys.contains("load")?"default":map.get("ad_pos");
            eventName = "ad_" + map.get("ad_type") + "_" + pos + "_" + keys;
        }
        EventTracker.getInstance().trackEvent(eventName, params);
    }

}
