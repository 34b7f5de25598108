package com.brilavan.tj.dnstatistics.config;

import com.brilavan.core.common.utils.Logger;
import com.brilavan.core.kinetic.common.param.Utils;
import com.brilavan.tj.dnstatistics.DeviceIdentity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Assembles the common device and app fields that head each upload, read from DeviceIdentity at
 * call time.
 */
public class CommonParamsBuilder {
    private static CommonParamsBuilder instance = null;

    private CommonParamsBuilder() {
    }

    public static CommonParamsBuilder getInstance() {
        if (instance == null) {
            instance = new CommonParamsBuilder();
        }
        return instance;
    }


    /**
     * Builds a fresh object on every call, so later changes to DeviceIdentity show up in the next
     * upload.
     */
    public JSONObject buildParams() {
        JSONObject json2 = new JSONObject();
        try {
            json2.put("lsn", DeviceIdentity.getInstance().getLsn());
            json2.put("lsn_new", DeviceIdentity.getInstance().getLsnNew());
            json2.put("lsn_model", DeviceIdentity.getInstance().getLsnModel());

            json2.put("buy_id", DeviceIdentity.getInstance().getBuyId());
            json2.put("buy_act", DeviceIdentity.getInstance().getBuyAct());
            json2.put("is_wifi", DeviceIdentity.getInstance().isWifi);

            json2.put("imei", DeviceIdentity.getInstance().getImei());
            json2.put("idfa", DeviceIdentity.getInstance().idfa);
            json2.put("oaid", DeviceIdentity.getInstance().getOaid());
            json2.put("uuid", DeviceIdentity.getInstance().uuid);
            json2.put("gaid", DeviceIdentity.getInstance().getGaid());

            json2.put("umid", DeviceIdentity.getInstance().getUmid());
            json2.put("login_id", DeviceIdentity.getInstance().getLoginId());
            json2.put("android_id", DeviceIdentity.getInstance().getAndroidId());
            json2.put("userTag", DeviceIdentity.getInstance().getUserTag());
            json2.put("isNewUser", DeviceIdentity.getInstance().isNewUser);

            json2.put("appid", DeviceIdentity.getInstance().appid);
            json2.put("channel", DeviceIdentity.getInstance().channel);
            json2.put("sub_channel", DeviceIdentity.getInstance().subChannel);
            json2.put("pid", DeviceIdentity.getInstance().pid);
            json2.put("ver", DeviceIdentity.getInstance().ver);
            json2.put("os", DeviceIdentity.getInstance().os);

            // Lets the receiving side tell test traffic from live traffic.
            json2.put("is_test_environment", DeviceIdentity.getInstance().getTestEnvironment());

            // Group and campaign values come from Utils rather than DeviceIdentity.
            json2.put("group_id", Utils.getGroupId());
            json2.put("campaign_id ", Utils.getPlanId());

            json2.put("os_version", DeviceIdentity.getInstance().osVersion);
            json2.put("brand", DeviceIdentity.getInstance().brand);
            json2.put("model", DeviceIdentity.getInstance().model);

            json2.put("city", DeviceIdentity.getInstance().getCity());
            json2.put("country", DeviceIdentity.getInstance().country);

            json2.put("wifissid", DeviceIdentity.getInstance().getWifiSsid());
            json2.put("carrier", DeviceIdentity.getInstance().getCarrier());
            json2.put("ip", DeviceIdentity.getInstance().getIp());
            json2.put("mac", DeviceIdentity.getInstance().getMac());
            json2.put("pn", DeviceIdentity.getInstance().pn);
            json2.put("active_flag", DeviceIdentity.getInstance().getActiveFlag());

            // Carries the retry count held by DeviceIdentity when the params are built.
            json2.put("retrytimes", DeviceIdentity.getInstance().retryTimes);
            json2.put("pid", DeviceIdentity.getInstance().pid);

            // Starts with an empty array, so callers append events to it rather than replacing a
            // missing key.
            json2.put("events", new JSONArray());

        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("tj-dnstatistics", "getField " + e.getMessage());
        }

        return json2;
    }
}
