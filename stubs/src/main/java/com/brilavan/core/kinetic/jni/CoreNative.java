// Stand-in for the native core library (com.brilavan.core.kinetic.jni): the core bridge.
package com.brilavan.core.kinetic.jni;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.brilavan.core.common.utils.FileUtils;
import com.brilavan.core.kinetic.manager.ConfigType;
import com.brilavan.core.kinetic.manager.CoreManager;
import com.brilavan.core.kinetic.manager.ResultCode;
import com.brilavan.core.kinetic.update.UpdateDialog;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * Core bridge of the native library. It keeps the AD, XYX and MM channel configs: each is the
 * stored copy in files/mmkv__sdk__sp.xml (elements ConfigAD2, XYXCfg, MMChnl) or else the asset
 * ConfigAD.json, XYXCfg.json, MMChnl.json; what it read is stored back to that file. An update
 * request re-reads them and answers CoreManager.onCallBackResult(type, SUCCESS) on the main
 * thread. Requests it cannot serve itself are recorded in calls ("name:arg,arg").
 */
public class CoreNative {
    /** Indexed by ConfigType ordinal. */
    private static final String[] TAGS = {"ConfigAD2", "XYXCfg", "MMChnl"};
    private static final String[] ASSETS = {"ConfigAD.json", "XYXCfg.json", "MMChnl.json"};
    private static String[] configs;

    public static boolean inited;
    public static int logFlag;
    public static int active;
    public static String gameSystemUrl;
    /** Words nativeWordFilter masks. */
    public static final Set<String> filterWords = new CopyOnWriteArraySet<>();
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    public static HBResponseCallback hbCallback;
    public static GameConfigResponseCallback gameConfigCallback;
    public static ResponseUserDataCallBack userDataCallback;
    public static UpdateCallback updateCallback;

    /**
     * Loads the configs and reports the AD and XYX configs; the MM config follows nativeInitNetMMC.
     */
    public static void init() {
        inited = true;
        update(ConfigType.CTYPE_AD, ConfigType.CTYPE_XYX);
    }

    public static void setLogFlag(int flag) {
        logFlag = flag;
    }

    public static void nativeSetActive(int flag) {
        active = flag;
    }

    static String config(ConfigType type) {
        if (configs == null) {
            loadConfigs();
        }
        return configs == null ? "" : configs[type.ordinal()];
    }

    /**
     * Needs CoreManager's Application; before it is set nothing is loaded.
     */
    static synchronized void loadConfigs() {
        Context context = CoreManager.instance().getApplication();
        if (context == null) {
            return;
        }
        File file = new File(context.getFilesDir(), "mmkv__sdk__sp.xml");
        String[] values = new String[TAGS.length];
        try {
            Document doc;
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            if (file.exists()) {
                doc = dbf.newDocumentBuilder().parse(file);
            } else {
                doc = dbf.newDocumentBuilder().newDocument();
                doc.appendChild(doc.createElement("map"));
            }
            Element root = doc.getDocumentElement();
            for (int i = 0; i < TAGS.length; i++) {
                Node node = root.getElementsByTagName(TAGS[i]).item(0);
                values[i] = node != null ? node.getTextContent() : FileUtils.readFileText(context, ASSETS[i]);
                if (node == null && values[i].length() > 0) {
                    Element element = doc.createElement(TAGS[i]);
                    element.setTextContent(values[i]);
                    root.appendChild(element);
                }
            }
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(file));
        } catch (Exception e) {
            Log.e("DNSDK-NATIVE", "config store: " + e);
        }
        // A store that cannot be read leaves the assets.
        for (int i = 0; i < values.length; i++) {
            values[i] = values[i] == null ? FileUtils.readFileText(context, ASSETS[i]) : values[i];
        }
        configs = values;
    }

    /**
     * Re-reads the configs and reports SUCCESS for each type on the main thread.
     */
    static void update(final ConfigType... types) {
        loadConfigs();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (ConfigType type : types) {
                    CoreManager.instance().onCallBackResult(type.ordinal(), ResultCode.SUCCESS.ordinal());
                }
            }
        });
    }

    public static String nativeGetADCfg() {
        return config(ConfigType.CTYPE_AD);
    }

    public static String nativeGetXYXCfg() {
        return config(ConfigType.CTYPE_XYX);
    }

    public static String nativeGetMMChl() {
        return config(ConfigType.CTYPE_MM);
    }

    public static void nativeUpdateADCfg() {
        update(ConfigType.CTYPE_AD);
    }

    public static void forceUpdateMMData() {
        update(ConfigType.CTYPE_MM);
    }

    public static void nativeInitNetMMC() {
        update(ConfigType.CTYPE_MM);
    }

    /**
     * Config values are the MM channel values.
     */
    public static String nativeGetConfigValue(String key) {
        return MmChnlManager.nativeGetValue(key);
    }

    public static String getAbSystemAction(String actName) {
        return MmChnlManager.nativeGetValue(actName);
    }

    public static String nativeWordFilter(String word) {
        for (String banned : filterWords) {
            word = word.replace(banned, new String(new char[banned.length()]).replace('\0', '*'));
        }
        return word;
    }

    public static void nativeWordFilterUpdate() {
        record("nativeWordFilterUpdate");
    }

    /**
     * The update prompt goes to the Java update dialog over the current activity.
     */
    public static void showUpdate(HashMap<String, String> update) {
        UpdateDialog.sharedInstance().checkUpdate(update, CoreManager.instance().getActivity(), true);
    }

    public static void nativeRewardFunc(String data) {
        record("nativeRewardFunc", data);
    }

    public static void nativeJumpFunc(String data) {
        record("nativeJumpFunc", data);
    }

    public static void reportUserData(String json) {
        record("reportUserData", json);
    }

    public static void getReportUserData() {
        record("getReportUserData");
    }

    public static void setGameSystemUrl(String url) {
        gameSystemUrl = url;
    }

    public static void gameSystemBind(String system, String openid, String token, String gname, String ppip, int time) {
        record("gameSystemBind", system, openid, token, gname, ppip, time);
    }

    public static void gameSystemLogin(int sendNet, String system, String openid, String token, String ppip, int roleLevel, int power, int vipLevel, int waitTime, String gname, String roleName, String areaCode, String provider) {
        record("gameSystemLogin", sendNet, system, openid, token, ppip, roleLevel, power, vipLevel, waitTime, gname, roleName, areaCode, provider);
    }

    public static void gameSystemReport(int reportType, String roleName, int power, int majorVer, int minorVer, String ppip, String openid, String token) {
        record("gameSystemReport", reportType, roleName, power, majorVer, minorVer, ppip, openid, token);
    }

    public static void getBlackConfig(String serverName) {
        record("getBlackConfig", serverName);
    }

    public static void getMailConfig(String cfgName) {
        record("getMailConfig", cfgName);
    }

    public static void nativeGetGameParam(int serverType) {
        record("nativeGetGameParam", serverType);
    }

    public static void setHbResponseCallBack(HBResponseCallback callback) {
        hbCallback = callback;
    }

    public static void setOnNewConfigFectched(GameConfigResponseCallback callback) {
        gameConfigCallback = callback;
    }

    public static void setResponseUserDataCallBack(ResponseUserDataCallBack callback) {
        userDataCallback = callback;
    }

    public static void setUpdateCallBack(UpdateCallback callback) {
        updateCallback = callback;
    }

    private static void record(String name, Object... args) {
        StringBuilder sb = new StringBuilder(name).append(':');
        for (int i = 0; i < args.length; i++) {
            sb.append(i > 0 ? "," : "").append(args[i]);
        }
        calls.add(sb.toString());
    }

    public interface HBResponseCallback {
    }

    public interface GameConfigResponseCallback {
    }

    public interface ResponseUserDataCallBack {
    }

    public interface UpdateCallback {
    }
}
