/*
 * Sends named events with string maps through UmengNative.event, fetches text from a URL on a
 * background task, and reports startup stages at most once each, in rising order. Each reportEvent
 * overload ends in the four-argument form, which copies the map before handing it on. reportStage
 * keeps two static values: startTime, set by the first accepted stage, and lastStage, which
 * rejects repeats. Stage 2 also sends app_start_show and, once per stored preference flag, a
 * first-start event.
 */
package com.brilavan.core.kinetic.manager;

import android.os.Build;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.brilavan.core.common.http.HttpHelper;
import com.brilavan.core.common.http.HttpResponse;
import com.brilavan.core.common.task.TaskExecutor;
import com.brilavan.core.common.utils.Logger;
import com.brilavan.core.common.utils.PrefsManager;
import com.brilavan.core.common.utils.TimeManager;
import com.brilavan.core.kinetic.jni.UmengNative;

import java.util.HashMap;
import java.util.Map;

/**
 * Description: 上报管理
 */
public final class EventReporter {

    /**
     * 首次上报阶段的时间
     */
    private static long startTime = 0;
    /**
     * 已上报的最大阶段
     */
    private static int lastStage = -1;

    /**
     * Returns 0 until reportStage has accepted a stage, and afterwards the wall-clock milliseconds
     * of that first accepted call.
     */
    public static long getStartTime() {
        return startTime;
    }

    /**
     * Uses the id as both key and value, so "x" is sent as {x=x}.
     */
    public static void reportEvent(String eventId) {
        reportEvent(eventId, eventId);
    }

    public static void reportEvent(String eventId, String value) {
        ArrayMap<String, String> param = new ArrayMap<>(1);
        param.put(eventId, value);
        reportEvent(eventId, param);
    }

    public static void reportEvent(String eventId, Map<String, String> param) {
        reportEvent(eventId, param, false);
    }

    /**
     * Copies param into a new HashMap, so the native call always gets a HashMap whatever map type
     * the caller passed; a null param sends an empty map.
     */
    public static void reportEvent(String eventId, Map<String, String> param, boolean isStage) {
        Map<String, String> targetParam = new HashMap<>();
        if (param != null) {
            for (String key : param.keySet()) {
                targetParam.put(key, param.get(key));
            }
        }
        Logger.info("DNReport", "reportEvent , eventId : " + eventId);
        UmengNative.event(eventId, targetParam);
    }

    public interface ResultCallback {
        void onResult(String result);
    }

    /**
     * 获取数据
     *
     * @param url      请求的url
     * @param callback 回调
     */
    public static void requestConfig(final String url, final ResultCallback callback) {
        Logger.info("DNReport", "getNetAgreementConfig , url : " + url);
        // The callback is invoked inside this Runnable, so it runs on the thread TaskExecutor
        // uses, not on the caller's thread.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // POST with an empty body.
                HttpResponse response = new HttpHelper().postText(url, "");
                // Any other status, including other 2xx codes, hands "" to the callback, so an
                // empty 200 body and a failure look the same to the caller.
                if (response.getCode() == 200) {
                    Logger.info("DNReport", "report success,body:" + response.getBody());
                    if (callback != null) {
                        callback.onResult(response.getBody());
                    }
                } else {
                    if (callback != null) {
                        callback.onResult("");
                    }
                    Logger.info("DNReport", "report error ");
                }
            }
        });
    }

    /**
     * 上报阶段
     *
     * @param stage 阶段
     */
    public static void reportStage(int stage) {
        // Only strictly higher stages pass. lastStage starts at -1, so 0 is accepted; after stage
        // 2, calls with 1 or 2 return here.
        if (stage <= lastStage) {
            return;
        }
        lastStage = stage;
        // startTime comes from the first accepted stage (stage 0 from attachBaseContext in the
        // main process), and each later "times" value is measured from it.
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
        }
        String eventId = "";
        //配置上报的事件
        switch (lastStage) {
            // Stage 0 and stages above 3 only move lastStage and startTime forward and send no
            // event.
            case 0:
                break;
            case 1:
                eventId = "sdk_application_create";
                break;
            case 2:
                eventId = "sdk_start_activity_create";
                break;
            case 3:
                eventId = "sdk_launch_activity";
                break;
            default:
                break;
        }
        if (eventId.length() > 0) {
            ArrayMap<String, String> param = new ArrayMap<>(1);
            param.put("cpu", Build.CPU_ABI);
            long time = System.currentTimeMillis() - startTime;
            //耗时按100毫秒取整，最大600000，负数记为-1
            long roundedTime = time <= 600000 ? (time < 0 ? -1 : time / 100 * 100) : 600000;
            param.put("times", roundedTime + "");
            if (eventId.equals("sdk_start_activity_create")) {
                // app_start_show is sent before sdk_start_activity_create, with the same param
                // map.
                EventReporter.reportEvent("app_start_show", param);
            }
            //上报事件
            EventReporter.reportEvent(eventId, param);
            if (TextUtils.equals(eventId, "sdk_start_activity_create")) {
                //首次上报
                int first = PrefsManager.getInt("__sdk_start_first", 0);
                if (first == 0) {
                    HashMap<String, String> paramFirst = new HashMap<>();
                    paramFirst.put("dtime", TimeManager.getInstance().getElapsedRealTime() + "");
                    PrefsManager.putInt("__sdk_start_first", 1);
                    EventReporter.reportEvent("sdk_start_activity_first", paramFirst);
                }
            }
        }
    }
}
