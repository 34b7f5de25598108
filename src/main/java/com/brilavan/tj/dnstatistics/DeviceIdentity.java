package com.brilavan.tj.dnstatistics;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.brilavan.core.common.utils.Logger;
import com.brilavan.core.common.utils.PrefsManager;
import com.brilavan.core.kinetic.adconfig.VigameConfig;
import com.brilavan.tj.dnstatistics.config.EventTracker;

/**
 * The device values of the upload header that no other class holds: network type, OS, model,
 * carrier, Wi-Fi name, user tag and the test flag. The ids and app values come from Utils and
 * DnDataUtils.
 */
public class DeviceIdentity {
    private static final DeviceIdentity instance = new DeviceIdentity();
    /** 1 when the active network is Wi-Fi. */
    public int isWifi;
    /** An iOS id; empty on Android. */
    public String idfa = "";
    public String subChannel = "";
    public String os = "android";
    /**
     * Read once, when the class loads.
     */
    public String osVersion = Build.VERSION.RELEASE;
    public String model = Build.MODEL;
    public int retryTimes;
    private String carrier = "";
    private String wifiSsid = "";

    public static DeviceIdentity getInstance() {
        return instance;
    }

    /**
     * Reads the network type, carrier and Wi-Fi name from the analytics context.
     */
    public void initDeviceInfo() {
        // Needs EventTracker.init to have set the context first.
        Context context = EventTracker.getInstance().context;
        // Any failure, such as a missing permission, is logged and leaves the earlier values.
        try {
            NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            // No active network counts as not Wi-Fi.
            isWifi = info != null && info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 0;
            // Read whether or not the device is on Wi-Fi.
            carrier = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
            // Off Wi-Fi the last name found stays.
            if (isWifi == 1) {
                // From the application context, as a WifiManager taken from an activity context
                // can leak it on older Android.
                wifiSsid = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getSSID();
            }
        } catch (Throwable t) {
            Logger.e("tj-dnstatistics", "initDeviceInfo Throwable: " + t);
        }
    }

    /** No model-specific licence number is configured. */
    public String getLsnModel() {
        return "";
    }

    /** The Google advertising id; not read (no Play services). */
    public String getGaid() {
        return "";
    }

    /** The user tag JSON given to EventTracker.setUserTag, as kept. */
    public String getUserTag() {
        // Empty until a user tag has been kept.
        return PrefsManager.getString("mmkv_custom_parameter", "");
    }

    /** 1 while the Debug setting is on. */
    public int getTestEnvironment() {
        // Read on each call, so it follows the setting as it is now.
        return "true".equals(VigameConfig.getInstance().getConfigValue("Debug")) ? 1 : 0;
    }

    public String getWifiSsid() {
        return wifiSsid;
    }

    public String getCarrier() {
        return carrier;
    }
}
