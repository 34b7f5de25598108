package com.norneVio.ADAgents;

import android.content.Context;

import com.brilavan.ad.Ads;
import com.brilavan.core.common.utils.FileUtils;
import com.brilavan.core.kinetic.jni.ADNative;
import com.brilavan.core.kinetic.manager.CoreManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

import sdk.TestSdk;

/**
 * GDT ad items, and the GDT source of the AD config (app id and cold-start placements) and the MM
 * switch of the ad-data report, stored as the engine stores them.
 */
final class GdtAds {
    /**
     * The same id must reach GDTAdSdk.appId when the adapter starts the SDK.
     */
    static final String APP_ID = "1110001";

    /** An item of the GDT network; its position is "p" + id. extra: key, value, ... */
    static String item(int id, String type, String openType, String code, String... extra) throws Exception {
        // "agent", "gdt" goes after the caller's pairs so that the item belongs to the GDT
        // network.
        String[] all = Arrays.copyOf(extra, extra.length + 2);
        all[extra.length] = "agent";
        all[extra.length + 1] = "gdt";
        return Ads.item(id, type, openType, code, all);
    }

    /** Stores the shipped configs plus the GDT source with these placements and the report switch. */
    static void configure(String placements, boolean report) throws Exception {
        final CoreManager core = CoreManager.instance();
        Context app = core.getApplication();
        JSONObject ad = new JSONObject(FileUtils.readFileText(app, "ConfigAD.json"));
        ad.getJSONArray("adSources").put(new JSONObject().put("name", "gdt").put("appid", APP_ID).put("appkey", "")
                .put("placements", new JSONArray(placements)));
        JSONObject mm = new JSONObject(FileUtils.readFileText(app, "MMChnl.json"));
        if (report) {
            // The switch is stored as a JSON string, not a nested object; without it the ad-data
            // report stays off.
            mm.put("customer", "{\"a_info_flag\":1}");
        }
        // Written in the prefs-file layout the engine reads, under the keys ConfigAD2 and MMChnl.
        String xml = "<map><ConfigAD2>" + ad + "</ConfigAD2><MMChnl>" + mm + "</MMChnl></map>";
        try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "mmkv__sdk__sp.xml"))) {
            out.write(xml.getBytes(StandardCharsets.UTF_8));
        }
        // Makes the engine read the file just written instead of its cached config.
        ADNative.forceUpdateADCfg();
        final String code = new JSONArray(placements).getJSONObject(0).getString("code");
        // Waits only for the first placement code; a timeout is not asserted here.
        TestSdk.await(() -> core.getAdConfig().getPlacement("gdt", code) != null, 2000);
    }
}
