/*
 * Builds a fresh JSONObject of device, network, identity, channel and app fields on each
 * buildParams call, by asking the DeviceIdentity, Utils, DnDataUtils, EventTracker and
 * TrackManager singletons for their current values. The object holds no state of its own. If any
 * getter or put throws, the keys not yet added are left out, and the partly filled object is still
 * returned.
 */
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
    /**
     * Created by the first getInstance call, and never replaced after that.
     */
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
     * The puts run in the order written, so a failure partway through keeps only the keys added
     * before it. Android's org.json removes a key when its value is null, so a getter that returns
     * null leaves that key out.
     */
    public JSONObject buildParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("lsn", Utils.get_lsn());
            params.put("lsn_new", Utils.get_c_lsn());
            params.put("lsn_model", DeviceIdentity.getInstance().getLsnModel());

            params.put("buy_id", Utils.getBuyChannel());
            params.put("buy_act", Utils.getBuyChannel2());
            params.put("is_wifi", DeviceIdentity.getInstance().isWifi);

            params.put("imei", Utils.get_imei());
            params.put("idfa", DeviceIdentity.getInstance().idfa);
            params.put("oaid", Utils.get_oaid());
            params.put("uuid", Utils.get_uuid());
            params.put("gaid", DeviceIdentity.getInstance().getGaid());

            // Uses the Context that EventTracker.init stores, so this value depends on init having
            // run first.
            params.put("umid", DnDataUtils.getInstance().getUmengZid(EventTracker.getInstance().context));
            params.put("login_id", DnDataUtils.getInstance().getLoginId());
            params.put("android_id", Utils.get_androidid());
            params.put("userTag", DeviceIdentity.getInstance().getUserTag());
            // Gives "1" within 24 hours of the first launch time that
            // EventTracker.recordLaunchTime stored, and "0" after that.
            params.put("isNewUser", EventTracker.getInstance().getLaunchFlag());

            params.put("appid", Utils.get_appid());
            params.put("channel", Utils.getChannel());
            params.put("sub_channel", DeviceIdentity.getInstance().subChannel);
            params.put("pid", Utils.get_prjid());
            params.put("ver", Utils.get_app_ver());
            params.put("os", DeviceIdentity.getInstance().os);

            params.put("is_test_environment", DeviceIdentity.getInstance().getTestEnvironment());

            params.put("group_id", Utils.getGroupId());
            params.put("campaign_id", Utils.getPlanId());

            params.put("os_version", DeviceIdentity.getInstance().osVersion);
            params.put("brand", Utils.get_brand());
            params.put("model", DeviceIdentity.getInstance().model);

            params.put("city", DnDataUtils.getInstance().city);
            params.put("country", Utils.getCountry());

            params.put("wifissid", DeviceIdentity.getInstance().getWifiSsid());
            params.put("carrier", DeviceIdentity.getInstance().getCarrier());
            params.put("ip", DnDataUtils.getInstance().ip);
            params.put("mac", Utils.get_mac());
            params.put("pn", Utils.get_package_name());
            params.put("active_flag", TrackManager.getInstance().getActiveFlag());

            params.put("retrytimes", DeviceIdentity.getInstance().retryTimes);
            // JSONObject.put replaces a key's value, so "pid" ends up holding the result of this
            // second call.
            params.put("pid", Utils.get_prjid());

            // Starts as an empty array, and nothing in this method adds to it.
            params.put("events", new JSONArray());

        } catch (Exception e) {
            // Logs the failure and falls through, so callers still get the keys built so far.
            e.printStackTrace();
            Logger.e("tj-dnstatistics", "getField " + e.getMessage());
        }

        return params;
    }
}
