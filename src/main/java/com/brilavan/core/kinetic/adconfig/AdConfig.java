package com.brilavan.core.kinetic.adconfig;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.brilavan.core.common.utils.JsonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Ad configuration parsed from ConfigAD.json in the assets or from a stored copy; holds ad
 * sources, positions and strategies.
 */
public class AdConfig {

    public static class Placement {
        private String sourceName;
        private String code;
        private String type;
        private String sid;
        private int ecpm;

        public String getCode() {
            return code;
        }

        public int getEcpm() {
            return ecpm;
        }

        public String getSourceName() {
            return sourceName;
        }

        public String getSid() {
            return sid;
        }

        /**
         * Missing fields fall back to "" or -1; always returns true, so every JSON object in the
         * array is kept.
         */
        public boolean parse(JSONObject jsonObject) {
            code = JsonUtils.getString(jsonObject, "code", "");
            type = JsonUtils.getString(jsonObject, "type", "");
            String unitid = JsonUtils.getString(jsonObject, "unitid", "");
            sid = JsonUtils.getString(jsonObject, "sid", "");
            int priority = JsonUtils.getInt(jsonObject, "priority", -1);
            ecpm = JsonUtils.getInt(jsonObject, "ecpm", -1);
            return true;
        }

        public String getType() {
            return type;
        }
    }

    public static class AdSource {
        private String name;
        private String appId;
        private final ArrayList<Placement> placements = new ArrayList<>();

        /**
         * A bad element is logged and skipped; the rest of the array is still read.
         */
        void parsePlacements(JSONArray jsonArray) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    Placement placement = new Placement();
                    placement.sourceName = name;
                    if (placement.parse(jsonArray.getJSONObject(i))) {
                        placements.add(placement);
                    }
                } catch (JSONException exp) {
                    exp.printStackTrace();
                }
            }
        }

        /**
         * Returns the first placement whose code matches ignoring case, or null.
         */
        public Placement findPlacement(String code) {
            if (placements.size() > 0) {
                for (int i = 0; i < placements.size(); i++) {
                    Placement place = placements.get(i);
                    // A null code argument never matches, so null is returned.
                    if (place.code.equalsIgnoreCase(code)) {
                        return place;
                    }
                }
            }
            return null;
        }


        /**
         * A source without "placements" is rejected; a malformed placements value still counts as
         * success with no placements.
         */
        public boolean parse(JSONObject json) {
            name = JsonUtils.getString(json, "name", "");
            appId = JsonUtils.getString(json, "appid", "");
            String app_key = JsonUtils.getString(json, "appkey", "");

            if (json.has("placements")) {
                try {
                    parsePlacements(json.getJSONArray("placements"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return true;
            }
            return false;
        }
    }

    public static class AdSourceList extends ArrayList<AdSource> {
    }

    public static class Strategy {
        private final ArrayList<Integer> rates = new ArrayList<>();
        private final ArrayList<String> sids = new ArrayList<>();

        /**
         * Always returns true; if "sids" is missing or malformed the strategy is kept with
         * whatever was read before the error.
         */
        public boolean parse(JSONObject jsonObject) {
            String name = JsonUtils.getString(jsonObject, "name", "");
            try {
                JSONArray sids = jsonObject.getJSONArray("sids");
                for (int i = 0; i < sids.length(); i++) {
                    this.sids.add(sids.getString(i));
                }

                if (jsonObject.has("rates")) {
                    JSONArray rates = jsonObject.getJSONArray("rates");
                    for (int i = 0; i < rates.length(); i++) {
                        this.rates.add(rates.getInt(i));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return true;
        }
    }

    public static class StrategyList extends ArrayList<Strategy> {
    }

    public static class AdPosition {
        private String name;
        private String type;
        private String strategy;
        private int rate;
        private final HashMap<String, String> params = new HashMap<>();
        private HashMap<String, String> extraParams = null;
        private String[] strategyIds = null;

        /**
         * Missing "rate" defaults to 100. params holds the plain fields plus every extraparam
         * entry, and extraparam keys overwrite the fixed ones.
         */
        boolean parse(JSONObject jsonObject) {
            name = JsonUtils.getString(jsonObject, "name", "");
            type = JsonUtils.getString(jsonObject, "type", "");
            strategy = JsonUtils.getString(jsonObject, "strategy", "");
            rate = JsonUtils.getInt(jsonObject, "rate", 100);

            String sds = JsonUtils.getString(jsonObject, "strategys", "");
            if (!TextUtils.isEmpty(sds)) {
                // For example "a,b" gives ["a","b"]; the loop below rebuilds "a,b" by adding a
                // trailing comma and cutting the last character.
                strategyIds = sds.split(",");
            }

            params.put("name", name);
            params.put("type", type);
            params.put("strategy", strategy);
            params.put("rate", rate + "");
            if (strategyIds != null) {
                String strategysStr = "";
                for (String str : strategyIds) {
                    strategysStr += str;
                    strategysStr += ",";
                }
                strategysStr = strategysStr.substring(0, strategysStr.length() - 1);
                params.put("strategys", strategysStr);
            }

            if (jsonObject.has("extraparam")) {
                try {
                    // Set before reading, so a malformed extraparam still leaves an empty,
                    // non-null map.
                    extraParams = new HashMap<>();
                    JSONObject extra = jsonObject.getJSONObject("extraparam");
                    JSONArray names = extra.names();
                    if (names != null) {
                        for (int k = 0; k < names.length(); k++) {
                            // Values are read with getString, so each value is converted to its
                            // string form.
                            extraParams.put(names.getString(k), extra.getString(names.getString(k)));
                            params.put(names.getString(k), extra.getString(names.getString(k)));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return true;
        }

        public String getType() {
            return type;
        }
    }

    public class AdPositionList extends ArrayList<AdPosition> {
    }

    private final AdSourceList adSources = new AdSourceList();
    private final AdPositionList adPositions = new AdPositionList();
    private final StrategyList strategies = new StrategyList();

    private String rawJson;
    private boolean debug = false;

    private static String readAssetConfig(@NonNull Context context) {
        try {

            String[] fileNames = context.getAssets().list("");
            boolean bExist = false;
            if (fileNames != null) {
                for (String fileName : fileNames) {
                    if (fileName.equals("ConfigAD.json")) {
                        bExist = true;
                        break;
                    }
                }
            }
            if (bExist) {
                InputStream inputStream = context.getAssets().open("ConfigAD.json");
                // available() is used as the full asset size and one read() is assumed to fill the
                // buffer.
                int size = inputStream.available();
                byte[] buffer = new byte[size];
                inputStream.read(buffer);
                inputStream.close();
                String json = new String(buffer, StandardCharsets.UTF_8);
                return json;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * True only when adSources, adPositions and strategys are all present and non-empty; debug is
     * only set when "debug" equals 1.
     */
    private boolean parseConfig(String json) {
        boolean bResult = true;
        boolean bSrcResult = false;
        boolean bStrategyResult = false;
        boolean bPositionResult = false;
        try {
            // Any JSON error stops the remaining keys from being read, and the flags not yet set
            // stay false.
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("adSources")) {
                bSrcResult = parseAdSources(jsonObject.getJSONArray("adSources"));
            }
            if (jsonObject.has("adPositions")) {
                bPositionResult = parseAdPositions(jsonObject.getJSONArray("adPositions"));
            }
            if (jsonObject.has("strategys")) {
                bStrategyResult = parseStrategies(jsonObject.getJSONArray("strategys"));
            }
            if (jsonObject.has("debug")) {
                debug = jsonObject.getInt("debug") == 1;
            }
            if (jsonObject.has("userLabel")) {
                String userLabel = jsonObject.getString("userLabel");
            }
            if (jsonObject.has("sid")) {
                String sid = jsonObject.getString("sid");
            }
            if (jsonObject.has("md5")) {
                String md5 = jsonObject.getString("md5");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!bSrcResult || !bPositionResult || !bStrategyResult) {
            bResult = false;
        }
        return bResult;
    }

    /**
     * Clears previous positions first. Success depends only on the array being non-empty, even if
     * every element fails.
     */
    private boolean parseAdPositions(JSONArray jsonArray) {
        boolean bResult = false;
        adPositions.clear();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                AdPosition position = new AdPosition();
                if (position.parse(jsonArray.getJSONObject(i))) {
                    adPositions.add(position);
                }
            } catch (JSONException exp) {
                exp.printStackTrace();
            }
        }
        if (jsonArray.length() > 0) {
            bResult = true;
        }
        return bResult;
    }

    /**
     * Reads the text of the first ConfigAD2 element from mmkv__sdk__sp.xml in the internal files
     * directory; any error gives null.
     */
    private static String readMmkvConfig(@NonNull Context context) {
        String path = context.getFilesDir().getAbsolutePath() + File.separator + "mmkv__sdk__sp.xml";
        File file = new File(path);
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            // Turns off DOCTYPE declarations so external entities in the stored file are not
            // processed.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException ignore) {
            // not every parser supports this feature
        }
        try {
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.parse(new FileInputStream(file));
            Element root = document.getDocumentElement();
            NodeList nodeStrings = root.getElementsByTagName("ConfigAD2");
            Node nodeString = nodeStrings.item(0);
            if (nodeString != null) {
                return nodeString.getTextContent();
            }
        } catch (Exception ignore) {

        }
        return null;
    }

    private boolean parseAdSources(JSONArray jsonArray) {
        boolean bResult = false;
        adSources.clear();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                AdSource source = new AdSource();
                if (source.parse(jsonArray.getJSONObject(i))) {
                    adSources.add(source);
                }
            } catch (JSONException exp) {
                exp.printStackTrace();
            }
        }
        if (jsonArray.length() > 0) {
            bResult = true;
        }
        return bResult;
    }

    private boolean parseStrategies(JSONArray jsonArray) {
        boolean bResult = false;
        strategies.clear();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                Strategy strategy = new Strategy();
                if (strategy.parse(jsonArray.getJSONObject(i))) {
                    strategies.add(strategy);
                }
            } catch (JSONException exp) {
                exp.printStackTrace();
            }
        }
        if (jsonArray.length() > 0) {
            bResult = true;
        }
        return bResult;
    }

    /**
     * Returns null for empty input or when any of the three required sections is missing or empty;
     * rawJson is kept only on success.
     */
    public static AdConfig fromJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        AdConfig cfg = new AdConfig();
        if (cfg.parseConfig(json)) {
            cfg.rawJson = json;
            return cfg;
        } else {
            return null;
        }
    }

    // The bundled asset config wins when it is in debug mode, otherwise the stored one is preferred
    public static AdConfig load(@NonNull Context context) {
        // Order matters: a debug asset config overrides the stored one, and the asset is only a
        // fallback when the stored config fails.
        AdConfig assetCfg = fromJson(readAssetConfig(context));
        if (assetCfg != null && assetCfg.debug) {
            return assetCfg;
        }
        AdConfig mmkvCfg = fromJson(readMmkvConfig(context));
        if (mmkvCfg != null) {
            return mmkvCfg;
        }
        return assetCfg;
    }

    /**
     * Matches the source name ignoring case and checks only the first source with that name; null
     * if either argument is empty.
     */
    public Placement getPlacement(String sourceName, String code) {
        if (adSources.size() > 0) {
            if (!TextUtils.isEmpty(sourceName)) {
                if (!TextUtils.isEmpty(code)) {
                    for (int i = 0; i < adSources.size(); i++) {
                        if (adSources.get(i) != null) {
                            if (adSources.get(i).name.toLowerCase().equals(sourceName.toLowerCase())) {
                                AdSource source = adSources.get(i);
                                Placement place = source.findPlacement(code);
                                return place;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * The app id the network of that source name is started with, "" when the config has none.
     */
    public String getAppId(String sourceName) {
        for (AdSource source : adSources) {
            if (source != null && source.name.equalsIgnoreCase(sourceName)) {
                return source.appId;
            }
        }
        return "";
    }

    public String getJson() {
        return rawJson;
    }
}
