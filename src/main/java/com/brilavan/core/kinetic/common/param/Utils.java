package com.brilavan.core.kinetic.common.param;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.brilavan.core.common.utils.Logger;
import com.brilavan.core.common.utils.MainThreadPoster;
import com.brilavan.core.common.utils.PrefsKeys;
import com.brilavan.core.common.utils.PrefsManager;
import com.brilavan.core.kinetic.adconfig.VigameConfig;
import com.brilavan.core.kinetic.manager.CoreManager;
import com.brilavan.core.kinetic.oaid.MdidManager;
import com.brilavan.core.kinetic.oaid.OaidHelper;

import java.io.File;
import java.net.NetworkInterface;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Static device, app and channel parameters. App ids, channel and the server address are settings
 * of ConfigVigame.xml (AppId, AppKey, PrjId, Channel, AppType, Lsn, HostUrl); device values come
 * from the context given to setContext and from Build.
 */
public class Utils {
    /**
     * How long attribution may take after init before the "notMatch" buy channel is stored.
     */
    private static final long BUY_CHANNEL_WAIT = 10000;

    /**
     * setContext must run before any getter that uses this field; otherwise those getters throw
     * NullPointerException.
     */
    private static Context context;
    /**
     * Raw MSA oaid; null until the first get_oaid call starts the fetch.
     */
    private static String oaid;
    /**
     * True while MdidManager, called from get_oaid, asks get_oaid for the raw oaid.
     */
    private static boolean resolving;

    public static void setContext(Context ctx) {
        context = ctx;
    }

    /**
     * A missing setting becomes "" and surrounding whitespace is dropped, so callers never get
     * null.
     */
    private static String config(String key) {
        String value = VigameConfig.getInstance().getConfigValue(key);
        return value == null ? "" : value.trim();
    }

    public static String get_appid() {
        return config("AppId");
    }

    public static String get_appkey() {
        return config("AppKey");
    }

    public static String get_prjid() {
        return config("PrjId");
    }

    public static String getChannel() {
        return config("Channel");
    }

    public static int get_app_type() {
        String type = config("AppType");
        // An empty AppType gives 0. Any other non-numeric text throws NumberFormatException.
        return TextUtils.isEmpty(type) ? 0 : Integer.parseInt(type);
    }

    public static String get_lsn() {
        return config("Lsn");
    }

    public static String get_c_lsn() {
        return get_lsn();
    }

    /**
     * Server address for a service prefix ("c" config, "d" data, "p" pay): the HostUrl setting is a
     * format string such as http://127.0.0.1:18080/%s.sdk, and the path follows after one "/".
     */
    public static String getHostUrl(String prefix, String path) {
        String host = String.format(config("HostUrl"), prefix);
        return host + (path.startsWith("/") ? path : "/" + path);
    }

    public static String get_package_name() {
        return context.getPackageName();
    }

    public static String get_appname() {
        return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
    }

    public static String get_app_ver() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String get_ext_path() {
        File dir = context.getExternalFilesDir(null);
        // Falls back to internal storage when external storage is not available.
        return (dir != null ? dir : context.getFilesDir()).getAbsolutePath();
    }

    /**
     * The app's database names, for the debug database viewer.
     */
    public static String getDB() {
        return Arrays.toString(context.databaseList());
    }

    public static String get_androidid() {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * "" where the system denies the IMEI (no permission, Android 10 and later).
     */
    public static String get_imei() {
        try {
            // Any exception, including SecurityException, and a null id both give "".
            String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The wlan0 hardware address, "" when there is none or it cannot be read.
     */
    public static String get_mac() {
        try {
            // getByName returns null when there is no wlan0. That, or a null address, throws and
            // so gives "". Six bytes become lower-case pairs joined by ':', e.g.
            // 0a:1b:2c:3d:4e:5f.
            byte[] mac = NetworkInterface.getByName("wlan0").getHardwareAddress();
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The system property net.hostname, or def when it is not set.
     */
    public static String get_hostName(String def) {
        try {
            // SystemProperties is a hidden platform class, so it is reached by reflection. Any
            // failure returns def.
            Class<?> props = Class.forName("android.os.SystemProperties");
            return (String) props.getMethod("get", String.class, String.class).invoke(null, "net.hostname", def);
        } catch (Exception e) {
            return def;
        }
    }

    public static String get_brand() {
        return Build.BRAND;
    }

    public static String get_hardware() {
        return Build.HARDWARE;
    }

    public static String get_serial() {
        return Build.SERIAL;
    }

    public static String get_id() {
        return Build.ID;
    }

    public static long bootTime() {
        // The wall-clock time of the last boot. It shifts when the device clock is changed.
        return System.currentTimeMillis() - SystemClock.elapsedRealtime();
    }

    public static long getElapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    /**
     * A random id made once per install.
     */
    public static String get_uuid() {
        // The id lives in PrefsManager's file, so clearing app data produces a new one.
        String uuid = PrefsManager.getString("sdk_uuid", "");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            PrefsManager.putString("sdk_uuid", uuid);
        }
        return uuid;
    }

    /**
     * The device id MdidManager keeps: a UUID of the MSA oaid, or of its device fallbacks where the
     * MSA SDK is absent ("" until it has one). The first call starts the MSA fetch; its raw result is
     * handed to MdidManager, and MdidManager's own lookup, which calls back here, gets it raw.
     */
    public static synchronized String get_oaid() {
        if (oaid == null) {
            // Set to "" before the fetch starts, so later calls do not start another fetch.
            oaid = "";
            new OaidHelper().initOaid(context, new OaidHelper.OaidResultListener() {
                @Override
                public void onResult(String aid) {
                    // A null result is stored as "", so oaid never goes back to null and the fetch
                    // is never repeated.
                    oaid = aid == null ? "" : aid;
                    MdidManager.getInstance().onOaidResult(oaid);
                }
            });
        }
        // This is the reentrant call from MdidManager.getOaid on the same thread (synchronized
        // allows it). It gets the raw value instead of recursing.
        if (resolving) {
            return oaid;
        }
        resolving = true;
        try {
            return MdidManager.getInstance().getOaid();
        } finally {
            // Cleared in finally, so an exception in MdidManager does not leave later calls stuck
            // returning the raw value.
            resolving = false;
        }
    }

    public static String getGroupId() {
        return PrefsManager.getString(PrefsKeys.GROUP_ID, "");
    }

    public static String getPlanId() {
        return PrefsManager.getString(PrefsKeys.PLAN_ID, "");
    }

    public static String getValueSafely(Map<String, String> map, String key) {
        // A null map, a missing key and a null value all give "".
        String value = map == null ? null : map.get(key);
        return value == null ? "" : value;
    }

    /**
     * The buy channel (act id) stored by CoreManager.setBuyChannel.
     */
    public static String getBuyChannel() {
        return PrefsManager.getString("buy_channel_key", "");
    }

    /**
     * The buy id stored beside the buy channel.
     */
    public static String getBuyChannel2() {
        return PrefsManager.getString("buy_channel_key_2", "");
    }

    /**
     * The stored buy channel unless it is the "notMatch" placeholder.
     */
    public static String getNormalBuyID() {
        String channel = getBuyChannel();
        // "notMatch" is the placeholder stored when attribution delivered nothing.
        return "notMatch".equals(channel) ? "" : channel;
    }

    /**
     * Gives attribution BUY_CHANNEL_WAIT ms to deliver a buy channel; without one the "notMatch"
     * placeholder is stored (error flag 1).
     */
    public static void delaySetBuyChannel2() {
        // Runs on the main thread 10 s later, whatever thread calls this. Nothing here cancels it
        // once posted.
        MainThreadPoster.postDelayed(new Runnable() {
            @Override
            public void run() {
                CoreManager.instance().fallbackBuyChannel(1);
            }
        }, BUY_CHANNEL_WAIT);
    }

    /**
     * Opens the app store page of pkg through the context given to setContext.
     */
    public static boolean jumpToAppStore(String pkg) {
        return openView(context, "market://details?id=" + pkg, null);
    }

    /**
     * Store jump described by a store JSON: "pkg" is the app to show, "market" (optional) the
     * package of the store app to use.
     */
    public static boolean jumpToAppStore(Context ctx, Map<String, String> store) {
        // An empty pkg returns false without trying. A named market app that is not installed
        // makes resolveActivity fail, which also returns false.
        return !TextUtils.isEmpty(store.get("pkg")) && openView(ctx, "market://details?id=" + store.get("pkg"), store.get("market"));
    }

    /**
     * Like jumpToAppStore, but starts the store intent even when no store is known to handle it.
     */
    public static boolean jumpToAppStoreAlways(Context ctx, String pkg) {
        try {
            // Without the resolveActivity check, a missing store surfaces as
            // ActivityNotFoundException, which is caught here.
            ctx.startActivity(viewIntent(ctx, "market://details?id=" + pkg, null));
            return true;
        } catch (Exception e) {
            Logger.d("Utils", "no app store: " + e.getMessage());
            return false;
        }
    }

    public static boolean jumpToWeb(String url) {
        return openView(context, url, null);
    }

    private static Intent viewIntent(Context ctx, String uri, String targetPkg) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        if (!TextUtils.isEmpty(targetPkg)) {
            intent.setPackage(targetPkg);
        }
        // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK;
        // without it startActivity throws.
        if (!(ctx instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * Starts an ACTION_VIEW for uri; false when no installed app handles it.
     */
    private static boolean openView(Context ctx, String uri, String targetPkg) {
        Intent intent = viewIntent(ctx, uri, targetPkg);
        // A null ctx, as before setContext, returns false. viewIntent accepts null because
        // instanceof is then false.
        if (ctx == null || intent.resolveActivity(ctx.getPackageManager()) == null) {
            return false;
        }
        ctx.startActivity(intent);
        return true;
    }
}
