/*
 * Stores analytics events as rows in a local SQLite table and uploads them in batches.
 * initDatabase must run first; until then saveEvent and delete return early and isSendBlocked
 * reports blocked. queryAndSend, guarded by isSendBlocked and the dataStatus flag, reads the
 * oldest rows up to a limit, corrects each event time, deletes those rows, then gzips and posts
 * the batch with common parameters. Whenever no success reply comes back once the body is built,
 * sendByIp posts it to a backup address and re-saves the events if that fails as well. A success
 * reply goes to saveKeyParams, which keeps first-seen attribution values and the buy channel.
 */
package com.brilavan.tj.dnstatistics.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.text.TextUtils;

import com.brilavan.core.common.http.HttpClientManager;
import com.brilavan.core.common.http.HttpResponse;
import com.brilavan.core.common.utils.Logger;
import com.brilavan.core.common.utils.TimeManager;
import com.brilavan.core.common.utils.PrefsKeys;
import com.brilavan.core.common.utils.PrefsManager;
import com.brilavan.core.kinetic.manager.CoreManager;
import com.brilavan.core.kinetic.common.param.Utils;
import com.brilavan.tj.dnstatistics.config.CommonParamsBuilder;
import com.brilavan.tj.dnstatistics.config.EventTracker;
import com.brilavan.tj.dnstatistics.data.DnDataUtils;
import com.brilavan.core.common.task.TaskExecutor;
import com.brilavan.tj.dnstatistics.init.SdkInitTracker;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 数据组装、缓存和上报管理
 * 1.负责模块的数据库初始化
 * 2.负责待上报的事件应发送前的组装
 * 3.负责事件的持久化处理
 * 4.负责事件上报的管理
 *
 */
public class EventStore {

    /**
     * Null until initDatabase runs.
     */
    private EventDbHelper dbHelper;

    private static EventStore instance;

    /**
     * 待上报事件状态 0：未发送 1：正在发送
     */
    public int dataStatus = 0;

    private EventStore() {

    }

    public static EventStore getInstance() {
        if (instance == null) {
            instance = new EventStore();
        }
        return instance;
    }

    /**
     * **********************************************事件兜底数据准备********************************************************
     */

    /**
     * 检查事件数据，是否需要依据事件发生时的realTime更改事件的具体发生时间
     */
    public JSONObject prepareEventData(String oldData) {
        // Returns null when oldData is not valid JSON; otherwise the parsed object with both
        // helper fields removed.
        JSONObject resultData = null;
        try {
            JSONObject originData = new JSONObject(oldData);
            resultData = originData;
            int data_status = originData.optInt("data_status");

            // A missing data_status also reads as 0 through optInt.
            if (data_status == 0) {
                long originRealTime = originData.optLong("elapsed_real_time");
                long currentRealTime = SystemClock.elapsedRealtime();
                /*校正realTime后的重新写入事件event_time*/
                if (originRealTime > 0 && originRealTime < currentRealTime) {
                    long time = TimeManager.getInstance().getCurrentDate().getTime() - (currentRealTime - originRealTime);
                    originData.put("event_time", time);
                }
            }
            // Removed on every parsed event, so a re-saved failed event has no elapsed_real_time
            // and keeps its already corrected event_time next time.
            originData.remove("data_status");
            originData.remove("elapsed_real_time");
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            Logger.error("tj-dnstatistics", "checkData Throwable: " + throwable);
        }
        return resultData;
    }

    /**
     * 读取当前库中存储的数据量
     */
    public synchronized int getEventCount() {
        // Stays -1 on any failure, including a missing helper.
        int count = -1;
        Cursor result = null;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            result = db.rawQuery("SELECT COUNT(*) FROM dn_statistics", null);
            result.moveToFirst();
            count = result.getInt(0);
        } catch (Throwable throwable) {
            count = -1;
            Logger.error("tj-dnstatistics", "getEventCount error:" + throwable.getMessage());
        } finally {
            if (result != null) {
                result.close();
            }
        }
        return count;
    }

    /**
     * 删除在本次传输中已经发送了的数据
     */
    public void delete(String ids) {
        if (dbHelper == null) {
            Logger.debug("tj-dnstatistics", "delete event data to DB error or databaseHelper is null.");
            return;
        }
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // ids must be a comma-separated list of numeric row ids, as queryAndSend builds it,
            // because the text goes straight into the IN clause.
            db.execSQL("DELETE FROM dn_statistics WHERE id IN(" + ids + ")");
            Logger.debug("tj-dnstatistics", " delete the data ID in this transmission: " + ids + " to DB.");
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            Logger.error("tj-dnstatistics", throwable.getMessage());
        }
    }

    /**
     * 1.初始化全局的数据库
     */
    public void initDatabase(Context context) {
        // Later calls keep the first helper and ignore their context.
        if (dbHelper == null) {
            /*初始化本事件库*/
            dbHelper = new EventDbHelper(context, "dn_statistics.db", null, 1);
        }
    }

    /**
     * 将事件以类型和object的格式存储在database中
     */
    public void saveEvent(String event_key, String event_values) {
        Logger.info("tj-dnstatistics", "save: " + event_key);
        if (dbHelper == null) {
            Logger.debug("tj-dnstatistics", "save event data to DB error or databaseHelper is null");
            return;
        }
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Values are bound as parameters; queryAndSend reads rows back in ascending id order.
            db.execSQL("INSERT INTO dn_statistics(event_key,event_values) VALUES(?,?)", new String[]{event_key, event_values});
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            Logger.error("tj-dnstatistics", throwable.getMessage());
        }
    }

    /***************************************************事件上报********************************************************/

    /**
     * 通过备用地址发送数据，发送失败则将事件重新入库
     */
    public void sendByIp(byte[] body, final JSONArray events) {
        try {
            HttpResponse httpsResponse = HttpClientManager.getInstance().postBytes(DnDataUtils.getInstance().getBdIp(), body);
            int code = httpsResponse.getCode();
            /*推送成功则直接置=0*/
            if (code == 200) {
                // dataStatus returns to 0 on every outcome here so that the next queryAndSend is
                // not blocked.
                dataStatus = 0;
                Logger.debug("tj-dnstatistics", "ip send success!,data_states set 0");
            } else {
                Logger.debug("tj-dnstatistics", "ip send fail,data_states set 0, code: " + code + " ,msg: " + httpsResponse.getMessage());
                dataStatus = 0;
                // Each event is saved again under the key send_fail and sent with a later batch.
                reinsertFailedEvents(events);
            }
        } catch (Throwable throwable) {
            dataStatus = 0;
            throwable.printStackTrace();
            Logger.debug("tj-dnstatistics", "ipDomainSend Throwable: " + throwable);
            reinsertFailedEvents(events);
        }
    }

    /**
     * 将本次发送失败的数据重新入库，等待下次重试
     */
    public void reinsertFailedEvents(JSONArray events) {

        Logger.debug("tj-dnstatistics", " insert the previously failed data into the database again.");
        try {
            // A failure partway stops the loop, so the remaining events of the batch are not saved
            // again.
            for (int i = 0; i < events.length(); i++) {
                String previousFailedEvent = events.getJSONObject(i).toString();
                String type = "send_fail";
                saveEvent(type, previousFailedEvent);
            }
        } catch (Throwable th) {
            th.printStackTrace();
            Logger.debug("tj-dnstatistics", "sendFailedInsertHistoricalData Throwable: " + th);
        }
    }

    /**
     * 查询库中待上报的事件并发送
     * 1.若正在上报过程中（本地状态data_states==1），则不上报
     * 2.若无网络，则不上报
     * 3.若NTP时间未同步，或umid、android_id未获取到，则不上报
     * 4.数据库未初始化，则不上报
     * 5.当无待上报数据，不组包、不上报
     */
    public synchronized void queryAndSend() {
        /*避免重复调用，一进来判断是否正在发送中*/
        if (isSendBlocked()) {
            return;
        }
        /*数据上传状态置为1，表示正在上传*/
        dataStatus = 1;
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                int event_count;
                final StringBuffer retryIds = new StringBuffer();

                /*按单次上报数量限制查询*/
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                // Oldest rows first, at most getBdMount rows per batch; rows left over wait for a
                // later call.
                Cursor dataCursor = db.rawQuery("SELECT id,event_key,event_values FROM dn_statistics ORDER BY id ASC LIMIT " + DnDataUtils.getInstance().getBdMount(), null);
                event_count = dataCursor.getCount();
                /*无待上报数据则不走事件的发送流程*/
                if (event_count == 0) {
                    dataCursor.close();
                    /*无数据则直接置=0*/
                    dataStatus = 0;
                    Logger.debug("tj-dnstatistics", " current not data, data_states set 0.");
                    return;
                }

                JSONArray eventJsonArray = null;
                byte[] reportBody = null;
                try {
                    JSONObject postData = CommonParamsBuilder.getInstance().buildParams();
                    postData.put("umid", DnDataUtils.getInstance().getUmengZid(EventTracker.getInstance().context));
                    postData.put("android_id", Utils.get_androidid());
                    postData.put("timestamp", TimeManager.getInstance().getCurrentDate().getTime());
                    // eventsize is the number of rows read, which equals the entries added below.
                    postData.put("eventsize", event_count);
                    // buildParams must supply an events array, since getJSONArray throws
                    // otherwise.
                    eventJsonArray = postData.getJSONArray("events");
                    while (dataCursor.moveToNext()) {
                        int id = dataCursor.getInt(dataCursor.getColumnIndex("id"));
                        String event_values = dataCursor.getString(dataCursor.getColumnIndex("event_values"));
                        /*发送前校正事件数据*/
                        eventJsonArray.put(prepareEventData(event_values));
                        // Example: ids 3, 4 and 5 build "3,4,5," and the trailing comma is dropped
                        // below to give "3,4,5".
                        retryIds.append(id + ",");
                    }
                    dataCursor.close();
                    /* 拼接每次循环最后一个id时，多一个逗号，需要去掉*/
                    if (retryIds.length() > 0) {
                        retryIds.deleteCharAt(retryIds.length() - 1);
                    }
                    /*每次发送删除已发送的事件数据*/
                    delete(retryIds.toString());

                    // Rows are already deleted at this point, so from here on only sendByIp's
                    // re-save keeps the events.
                    String reported_data = postData.toString();
                    Logger.debug("tj-dnstatistics", "send data: " + reported_data);

                    reportBody = DnDataUtils.getInstance().gzip(reported_data);

                    String url = DnDataUtils.getInstance().getBdUrl();
                    HttpResponse response = HttpClientManager.getInstance().postBytes(url, reportBody);
                    String body = response.getBody();
                    Logger.debug("tj-dnstatistics", "https url: " + url + " ,body: " + body);
                    // Success needs both HTTP 200 and errCode 200 in the reply body; anything else
                    // falls to the backup send.
                    if (("" + response.getCode()).equals("200")) {
                        JSONObject result = new JSONObject(body);
                        int errCode = result.optInt("errCode");
                        final String errMsg = result.optString("errMsg");

                        /*更改本地的重要参数，有则不更新,无则更新*/
                        if (errCode == 200) {
                            /*更改本地的重要参数，有则不更新,无则更新*/
                            saveKeyParams(result);
                            /*发送成功则直接置=0*/
                            dataStatus = 0;
                            Logger.info("tj-dnstatistics", "end succes! data_states set 0,code: " + errCode + " msg: " + errMsg);
                            return;
                        }
                    }
                    sendByIp(reportBody, eventJsonArray);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    // Rows deleted before the failure go the backup way, which stores them again if
                    // that fails too.
                    if (reportBody != null) {
                        sendByIp(reportBody, eventJsonArray);
                    }
                    /*出现异常，则置=0*/
                    dataStatus = 0;
                    // Closing the cursor again is harmless if the loop already closed it.
                    if (dataCursor != null) {
                        dataCursor.close();
                    }
                    Logger.error("tj-dnstatistics", "queryAndSend Throwable: " + throwable);
                }

            }
        });
    }

    /**
     * 存储服务端下发的部分重要参数
     */
    public void saveKeyParams(JSONObject result) {

        // groupid, planid and creativeid are each stored only when nothing is stored yet and the
        // reply has a non-empty value, so the first value received is kept.
        Logger.info("tj-dnstatistics", " keyBehaviorParameter.");

        /*存放广告分包 分析相关的组参数*/
        String groupId = PrefsManager.getString(PrefsKeys.GROUP_ID, "");
        if (TextUtils.isEmpty(groupId)) {
            groupId = result.optString("groupid");
            if (!TextUtils.isEmpty(groupId)) {
                PrefsManager.putString(PrefsKeys.GROUP_ID, groupId);
                Logger.info("tj-dnstatistics", " mmkv put groupid: " + groupId);
            }
        }

        /*存放广告分包 分析相关的组参数*/
        String planId = PrefsManager.getString(PrefsKeys.PLAN_ID, "");
        if (TextUtils.isEmpty(planId)) {
            planId = result.optString("planid");
            if (!TextUtils.isEmpty(planId)) {
                PrefsManager.putString(PrefsKeys.PLAN_ID, planId);
                Logger.info("tj-dnstatistics", " mmkv put planid: " + planId);
            }
        }

        /*存放广告分包 分析相关的组参数*/
        String creativeId = PrefsManager.getString(PrefsKeys.CREATIVE_ID, "");
        if (TextUtils.isEmpty(creativeId)) {
            /*存放广告分包 分析相关的组参数*/
            creativeId = result.optString("creativeid");
            if (!TextUtils.isEmpty(creativeId)) {
                PrefsManager.putString(PrefsKeys.CREATIVE_ID, creativeId);
                Logger.info("tj-dnstatistics", " mmkv put creativeid: " + creativeId);
            }
        }

        // The buy channel is set only when both channel and campaginId are non-empty, and the
        // flags stored below record that it was set.
        if(!DnDataUtils.getInstance().isBuyChannelSet()){
            /*渠道设置*/
            String channel = result.optString("channel");
            String campaginId = result.optString("campaginId");
            if (!TextUtils.isEmpty(channel) && !TextUtils.isEmpty(campaginId)) {
                CoreManager.instance().setBuyChannel(channel, campaginId, 0);/*设置下包渠道*/
                PrefsManager.putBoolean("mmkv_is_set_buychannel", true);
                PrefsManager.putInt("wb_channel_got", 1);
                Logger.info("tj-dnstatistics", " mmkv put campaginId : " + campaginId + " ,channel: " + channel);
            }
        }

    }

    /**
     * Checks run in order and the first failing one logs its reason and returns true; false comes
     * only when all pass.
     */
    public boolean isSendBlocked() {
        String msg = "";
        if (dataStatus == 1) {
            msg = " data_states = 1,->return";
        } else if (!DnDataUtils.getInstance().isNetworkAvailable(EventTracker.getInstance().context)) {
            msg = " network is error,->return ";
        } else if (!TimeManager.getInstance().dataStatus) {
            // Time sync is started here, yet this call still reports blocked, so sending waits for
            // a later call.
            TimeManager.getInstance().initTime();
            msg = " ntp time is false,->return ";
        } else {
            long initTime = SdkInitTracker.getInstance().initTime;
            long currentTime = System.currentTimeMillis();
            /*初始化时间为0或初始化60秒内，umid或android_id为空时不发送*/
            if (initTime == 0 && (TextUtils.isEmpty(Utils.get_androidid()) || TextUtils.isEmpty(DnDataUtils.getInstance().getUmengZid(EventTracker.getInstance().context)))) {
                msg = " initTime: " + initTime + " ,umid or android_id is null,->return";
            } else if (((currentTime - initTime) <= 60000L) && (TextUtils.isEmpty(Utils.get_androidid()) || TextUtils.isEmpty(DnDataUtils.getInstance().getUmengZid(EventTracker.getInstance().context)))) {
                msg = " within 60 seconds ,umid or android_id is null,->return";
            } else {
                if (dbHelper == null) {
                    msg = " databaseHelper is null,->return ";
                } else {
                    return false;
                }
            }
        }
        Logger.debug("tj-dnstatistics", msg);
        return true;

    }
}
