package com.brilavan.tj.dnstatistics.config;

import com.brilavan.core.common.utils.Logger;
import com.brilavan.core.kinetic.common.param.Utils;
import com.brilavan.tj.dnstatistics.DeviceIdentity;
import com.brilavan.tj.dnstatistics.data.DnDataUtils;
import com.brilavan.track.TrackManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Assembles the common device and app fields that head each upload, read from DeviceIdentity,
 * Utils and DnDataUtils at call time.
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
            json2.put("lsn", Utils.get_lsn());
            json2.put("lsn_new", Utils.get_c_lsn());
            json2.put("lsn_model", DeviceIdentity.getInstance().getLsnModel());

            json2.put("buy_id", Utils.getBuyChannel());
            json2.put("buy_act", Utils.getBuyChannel2());
            json2.put("is_wifi", DeviceIdentity.getInstance().isWifi);

            json2.put("imei", Utils.get_imei());
            json2.put("idfa", DeviceIdentity.getInstance().idfa);
            json2.put("oaid", Utils.get_oaid());
            json2.put("uuid", Utils.get_uuid());
            json2.put("gaid", DeviceIdentity.getInstance().getGaid());

            json2.put("umid", DnDataUtils.getInstance().getUmengZid(EventTracker.getInstance().context));
            json2.put("login_id", DnDataUtils.getInstance().getLoginId());
            json2.put("android_id", Utils.get_androidid());
            json2.put("userTag", DeviceIdentity.getInstance().getUserTag());
            json2.put("isNewUser", EventTracker.getInstance().getLaunchFlag());

            json2.put("appid", Utils.get_appid());
            json2.put("channel", Utils.getChannel());
            json2.put("sub_channel", DeviceIdentity.getInstance().subChannel);
            json2.put("pid", Utils.get_prjid());
            json2.put("ver", Utils.get_app_ver());
            json2.put("os", DeviceIdentity.getInstance().os);

            // Lets the receiving side tell test traffic from live traffic.
            json2.put("is_test_environment", DeviceIdentity.getInstance().getTestEnvironment());

            // Group and campaign values come from Utils rather than DeviceIdentity.
            json2.put("group_id", Utils.getGroupId());
            json2.put("campaign_id", Utils.getPlanId());

            json2.put("os_version", DeviceIdentity.getInstance().osVersion);
            json2.put("brand", Utils.get_brand());
            json2.put("model", DeviceIdentity.getInstance().model);

            json2.put("city", DnDataUtils.getInstance().city);
            json2.put("country", Utils.getCountry());

            json2.put("wifissid", DeviceIdentity.getInstance().getWifiSsid());
            json2.put("carrier", DeviceIdentity.getInstance().getCarrier());
            json2.put("ip", DnDataUtils.getInstance().ip);
            json2.put("mac", Utils.get_mac());
            json2.put("pn", Utils.get_package_name());
            json2.put("active_flag", TrackManager.getInstance().getActiveFlag());

            // Carries the retry count held by DeviceIdentity when the params are built.
            json2.put("retrytimes", DeviceIdentity.getInstance().retryTimes);
            json2.put("pid", Utils.get_prjid());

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
