// Stand-in for the Umeng common SDK (com.umeng.commonsdk.UMConfigure): only the ZID the analytics code reads.
package com.umeng.commonsdk;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

/**
 * Umeng configuration entry point.
 */
public class UMConfigure {

    /**
     * The device's Umeng id: a stable UUID made from the package name and the Android id.
     */
    public static String getUmengZID(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return UUID.nameUUIDFromBytes((context.getPackageName() + androidId).getBytes()).toString();
    }
}
