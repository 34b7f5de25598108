package com.brilavan.ad;

import android.database.Cursor;

import com.brilavan.ad.common.ADManager;
import com.brilavan.ad.common.AdCoordinator;
import com.brilavan.ad.common.AdError;
import com.brilavan.ad.common.AdParam;
import com.brilavan.core.kinetic.adconfig.VigameConfig;
import com.brilavan.core.kinetic.jni.ADNative;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

import sdk.TestSdk;

/**
 * Ad items as the engine sends them, pictures from the local server, and what the ad items
 * report to ADNative and ADManager.
 */
public final class Ads {
    /**
     * Counts up for the whole JVM, so each picture gets its own path, /pic/1.png first.
     */
    private static int pictures;

    /** An item of the union network; its position is "p" + id. extra: key, value, ... */
    public static String item(int id, String type, String openType, String code, String... extra) throws Exception {
        // Id and status are strings, as the engine sends them.
        JSONObject json = new JSONObject().put("id", "" + id).put("agent", "dnwx").put("type", type)
                .put("openType", openType).put("positionName", "p" + id).put("code", code).put("sid", "s" + id)
                .put("status", "1").put("strategyType", "waterfall");
        // Extras come in key, value pairs; a later pair replaces an earlier key. An odd count runs
        // past the end of the array and throws.
        for (int i = 0; i < extra.length; i += 2) {
            json.put(extra[i], extra[i + 1]);
        }
        return json.toString();
    }

    /** The item JSON again with the engine's status, as open and close send it. */
    public static String status(String item, int status) throws Exception {
        return new JSONObject(item).put("status", "" + status).toString();
    }

    /** A new URL of a PNG served by the local server. */
    public static String picture() throws Exception {
        byte[] png = java.util.Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAKAAAABkCAIAAACO1KzYAAAAsUlEQVR42u3RAQkAAAgEsc9mNxsbwBoig0twS/XocbEAsAALsAALsAALMGABFmABFmABFmDAAizAAizAAizAAgxYgAVYgAVYgAUYsAALsAALsAALMGABFmABFmABFmABBizAAizAAizAAgxYgAVYgAVYgAUYsAuABViABViABViAAQuwAAuwAAuwAAMWYAEWYAEWYAEWYMACLMACLMACLMCABViABViABViAAQuwAOteC5cVLdWXZi6iAAAAAElFTkSuQmCC");
        // Pictures are not freed, so the counter never reuses a path.
        String path = "/pic/" + (++pictures) + ".png";
        TestSdk.server().serve(path, png);
        // HostUrl must contain "/%s.sdk". Otherwise replace changes nothing and the URL does not
        // point at the picture.
        return VigameConfig.getInstance().getConfigValue("HostUrl").replace("/%s.sdk", path);
    }

    /** The ad_status ordinals the item of a position reported, in order. */
    public static List<Integer> events(String positionName) throws Exception {
        List<Integer> statuses = new ArrayList<>();
        for (String event : ADNative.events) {
            JSONObject json = new JSONObject(event);
            // optString gives "" when ad_pos is absent, so such events never match a non-empty
            // position. An event with ad_pos but no ad_status throws.
            if (positionName.equals(json.optString("ad_pos"))) {
                statuses.add(json.getInt("ad_status"));
            }
        }
        return statuses;
    }

    /** The analytics event keys recorded with the given ad sid, in order. */
    public static List<String> tracked(String sid) {
        List<String> keys = new ArrayList<>();
        // LIKE with % on both sides is a substring match: sid "s1" also picks rows of "s12".
        try (Cursor c = AdCoordinator.getAdManager().getApplication().openOrCreateDatabase("dn_statistics.db", 0, null)
                .rawQuery("SELECT event_key FROM dn_statistics WHERE event_values LIKE ? ORDER BY id", new String[]{"%" + sid + "%"})) {
            while (c.moveToNext()) {
                keys.add(c.getString(0));
            }
        }
        return keys;
    }

    /** Records the ADManager callbacks as "name:id" (failures with their description). */
    public static class Recorder implements ADManager.ADListener {
        /**
         * Copy-on-write lets callbacks add entries while a test streams or loops over the list,
         * without ConcurrentModificationException.
         */
        public final List<String> calls = new CopyOnWriteArrayList<>();

        public Recorder() {
            // Building a Recorder registers it with ADManager, so make it after TestSdk.start() in
            // each test.
            ADManager.getInstance().setListener(this);
        }

        /**
         * Prefix match: "openFail:32" finds "openFail:32 <description>", but also "openFail:320".
         */
        public boolean has(String call) {
            for (String c : calls) {
                if (c.startsWith(call)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void changeStatus(AdParam ad) {
            calls.add("status:" + ad.getId() + ":" + ad.getStatus());
        }

        @Override
        public void onLoadFail(AdParam ad, AdError error) {
            calls.add("loadFail:" + ad.getId() + " " + error.getDescription());
        }

        @Override
        public void onShow(AdParam ad) {
            calls.add("show:" + ad.getId());
        }

        @Override
        public void openSuccess(AdParam ad) {
            calls.add("openSuccess:" + ad.getId());
        }

        @Override
        public void openFail(AdParam ad, AdError error) {
            calls.add("openFail:" + ad.getId() + " " + error.getDescription());
        }

        @Override
        public void onClicked(AdParam ad) {
            calls.add("click:" + ad.getId());
        }

        @Override
        public void onADReward(AdParam ad) {
            calls.add("reward:" + ad.getId());
        }

        @Override
        public void onRemoveFloatView(String type) {
            calls.add("remove:" + type);
        }

        @Override
        public void onDiscard(AdParam ad) {
            calls.add("discard:" + ad.getId());
        }
    }
}
