// Stand-in for the Baidu ad SDK (com.baidu.mobads.sdk.api): what the SDK may read on the device.
package com.baidu.mobads.sdk.api;

/**
 * The device data the app lets the SDK read.
 */
public class MobadsPermissionSettings {
    public static boolean readDeviceID;
    public static boolean location;
    public static boolean storage;
    public static boolean appList;

    public static void setPermissionReadDeviceID(boolean allowed) {
        readDeviceID = allowed;
    }

    public static void setPermissionLocation(boolean allowed) {
        location = allowed;
    }

    public static void setPermissionStorage(boolean allowed) {
        storage = allowed;
    }

    public static void setPermissionAppList(boolean allowed) {
        appList = allowed;
    }
}
