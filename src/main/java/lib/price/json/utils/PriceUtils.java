package lib.price.json.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

/**
 * Ad item JSON to a string map, and the prices sent in bidding win and loss notices: a network is
 * told its own eCPM when it wins, and a price a little above it (what the winner paid) when it
 * loses.
 */
public class PriceUtils {
    /**
     * Seeded at class load, so toLossPrice works even if init is never called.
     */
    private static Random random = new Random();

    /**
     * Seeds the markup of loss prices for this run.
     */
    public static void init() {
        random = new Random(System.nanoTime());
    }

    /**
     * Every top-level key of the JSON object with its value as a string; empty for null or bad
     * JSON, never null.
     */
    public static HashMap<String, String> parseToMap(String json) {
        HashMap<String, String> map = new HashMap<>();
        if (json == null) {
            return map;
        }
        try {
            JSONObject obj = new JSONObject(json);
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Values that are not strings are stored as their string form.
                map.put(key, obj.optString(key));
            }
        } catch (JSONException e) {
            // A parse failure yields an empty map, never a partial one.
            map.clear();
        }
        return map;
    }

    /**
     * The price told to a network that won: its own eCPM.
     */
    public static int toWinEcpm(int ecpm) {
        return Math.max(ecpm, 0);
    }

    /**
     * The eCPM a network bids with: its own.
     */
    public static int toBidEcpm(int ecpm) {
        return Math.max(ecpm, 0);
    }

    /**
     * The price told to a network that lost: 1 to 10% (at least 1) above its own eCPM.
     */
    public static int toLossPrice(int ecpm) {
        int own = Math.max(ecpm, 0);
        // For example, eCPM 300 gives 301 + nextInt(30), so 301 to 330. For eCPM 0 to 19 the bound
        // is 1, so the result is exactly own + 1. A negative eCPM gives 1.
        return own + 1 + random.nextInt(Math.max(1, own / 10));
    }

    /**
     * A network's eCPM level as the eCPM it stands for.
     */
    public static int convertEcpm(int level) {
        return Math.max(level, 0);
    }
}
