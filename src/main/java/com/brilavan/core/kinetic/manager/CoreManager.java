/*
 * Singleton hub that ties the app and activity lifecycle to a native core library, caches ad,
 * channel and XYX configs, and relays results to registered Java listeners. The app calls
 * applicationAttachBaseContext first, which stores the Application and loads cached configs from
 * an XML prefs file. applicationOnCreate then restores user consent, and init loads the native
 * library, marks the manager initialized and may start the network channel fetch. The native side
 * later reports through onCallBackResult, which refreshes the cached configs and notifies
 * CallBackListener and ResultCallback objects. Activity callbacks keep track of the base and
 * current activity, which the web, browser, dialog and download helpers rely on. Buy channel state
 * lives in PrefsManager keys that setBuyChannel writes and addBuyChannelListener replays.
 */
package com.brilavan.core.kinetic.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.qq.e.base.IBase;
import com.qq.e.base.IInApp;
import com.qq.e.base.IOutApp;
import com.qq.e.base.IStart;
import com.brilavan.core.common.base.SingletonBase;
import com.brilavan.core.common.download.DownloadManager;
import com.brilavan.core.common.utils.ExecutorUtils;
import com.brilavan.core.common.utils.Logger;
import com.brilavan.core.common.utils.MainThreadPoster;
import com.brilavan.core.common.utils.PrefsManager;
import com.brilavan.core.common.utils.UrlUtils;
import com.brilavan.core.kinetic.config.ClientConfig;
import com.brilavan.core.kinetic.adconfig.AdConfig;
import com.brilavan.core.kinetic.adconfig.ConfigHolder;
import com.brilavan.core.kinetic.adconfig.MmConfig;
import com.brilavan.core.kinetic.adconfig.VigameConfig;
import com.brilavan.core.kinetic.common.param.Utils;
import com.brilavan.core.kinetic.dialog.AgreementHelper;
import com.brilavan.core.kinetic.privacy.AgreementConfig;
import com.brilavan.core.kinetic.privacy.LogoutDialog;
import com.brilavan.core.kinetic.store.KineticParamStore;
import com.brilavan.core.kinetic.oaid.OaidHelper;
import com.brilavan.core.kinetic.jni.ADNative;
import com.brilavan.core.kinetic.jni.CashNative;
import com.brilavan.core.kinetic.jni.CoreNative;
import com.brilavan.core.kinetic.jni.InviteNative;
import com.brilavan.core.kinetic.jni.MmChnlManager;
import com.brilavan.core.kinetic.jni.NativeInit;
import com.brilavan.core.kinetic.jni.NetCashNative;
import com.brilavan.core.kinetic.jni.PvpNative;
import com.brilavan.core.kinetic.jni.UmengNative;
import com.brilavan.core.kinetic.web.WebDialog;
import com.brilavan.core.kinetic.web.WebManager;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

import startup.app.init.AppInitializer;

/**
 * Shared instance comes from SingletonBase through instance(). Many public methods just forward to
 * native wrappers, while the rest share the flags and cached configs held in the fields below.
 */
public class CoreManager extends SingletonBase {
    
    
    /**
     * Final and created eagerly, so both loadConfigs and onCallBackResult can call load on it
     * without a null check.
     */
    private final ConfigHolder xyxConfig = new ConfigHolder();
    private Application application = null;
    /**
     * Set only for activities implementing IBase. getActivity and getContext prefer it over
     * currentActivity.
     */
    private Activity baseActivity = null;
    /**
     * Set for every activity passed to setCurrentActivity, activityOnCreate or activityOnResume,
     * and returned by getDefaultActivity.
     */
    private Activity currentActivity = null;

    // SDK初始化flag
    private boolean initialized;
    /**
     * Guards initNetMmc so the native network channel init and its timeout run at most once.
     */
    private boolean netMmcInited;
    /**
     * In memory copy of the "sdk_user_agreed" preference. It is restored in applicationOnCreate
     * and persisted by setUserAgreed.
     */
    private boolean userAgreed;

    /**
     * Set when onStartGame runs before init, so that init starts the channel fetch itself once the
     * native side is ready.
     */
    private boolean autoMmc;
    /**
     * True only after CoreNative.init and the native log flag call returned without throwing
     * inside init.
     */
    private boolean sdkInited;
    /**
     * Copy-on-write list, so the loops in loadConfigs and onCallBackResult iterate a snapshot even
     * if a listener is added meanwhile.
     */
    private CopyOnWriteArrayList<CallBackListener> listeners;
    private AdConfig adConfig;
    private MmConfig mmConfig;
    
    /**
     * Update info waiting for an IBase activity to resume before it is shown.
     */
    private HashMap<String, String> pendingUpdate;

    private boolean ready;

    /**
     * Vectors give synchronized add and clear, since callbacks may arrive from native or delayed
     * main-thread code.
     */
    private Vector<BuyChannelListener> buyChannelListeners;
    private Vector<ResultCallback> resultCallbacks;

    /**
     * Read only inside init when the native log flag is set, so setLogEnabled must come before
     * init to take effect.
     */
    private boolean logEnabled = true;

    public CoreManager(){
        this.initialized = false;
        this.netMmcInited = false;
        this.userAgreed = false;
        this.autoMmc = false;
        this.sdkInited = false;
        this.listeners = new CopyOnWriteArrayList<>();
        this.adConfig = null;
        this.mmConfig = null;
        this.pendingUpdate = null;
        this.ready = false;
        this.buyChannelListeners = new Vector<>();
        this.resultCallbacks = new Vector<>();
    }

    public static CoreManager instance() {
        return SingletonBase.getInstance(CoreManager.class);
    }


    /**
     * Reads one element's text from the "mmkv__sdk__sp.xml" file in the app files directory. It
     * returns null if the file is missing, cannot be parsed or has no such tag. It needs
     * application, so it must run after applicationAttachBaseContext has set it.
     */
    private String readPrefsValue(String key) {
        // The file sits directly in the app files directory. application must already be set or
        // this line throws before the try block.
        String fPath = application.getFilesDir().getAbsolutePath() + File.separator + "mmkv__sdk__sp.xml";
        File prefsFile = new File(fPath);
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            // Entity references in the prefs XML are not expanded while parsing.
            dbf.setExpandEntityReferences(false);
            FileInputStream fis = new FileInputStream(prefsFile);
            Document dom = dbf.newDocumentBuilder().parse(fis);
            org.w3c.dom.Element root = dom.getDocumentElement();
            // Only the first element with this tag name counts. item(0) yields null when there is
            // none, which ends in the null return.
            Node node = root.getElementsByTagName(key).item(0);
            if (node != null) {
                return node.getTextContent();
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Result codes seen in this class are 1 when the channel config is ready, 0 when its fetch
     * fails, and -1 from the 4000 ms timeout. Each callback's exceptions are swallowed so the rest
     * still run. Callbacks stay registered on 0 and -1, so they may later also receive 1, and are
     * dropped only after a 1.
     */
    private void notifyResult(int result) {
        for (ResultCallback resultCallback : resultCallbacks) {
            if (resultCallback != null) {
                try {
                    resultCallback.onResult(result);
                } catch (Throwable th) {
                }
            }
        }
        if (result == 1) {
            resultCallbacks.clear();
        }
    }


    /**
     * Null or empty channel counts as false. Otherwise it is a substring test, so any channel name
     * containing the fixed text matches, not just an exact name.
     */
    public boolean isGoogleChannel() {
        String channel = Utils.getChannel();
        if (TextUtils.isEmpty(channel)) {
            return false;
        }
        return channel.contains("google");
    }




    /**
     * Restores cached configs before any network fetch. A missing or empty stored value leaves the
     * matching field unchanged. Listeners already registered hear SUCCESS for each restored
     * config, and a restored channel config resolves and clears pending result callbacks just as a
     * fresh fetch would.
     */
    void loadConfigs() {
        String adCfg = readPrefsValue("ConfigAD2");
        if (adCfg != null && adCfg.length() > 0) {
            adConfig = AdConfig.fromJson(adCfg);
        }
        String xyxCfg = readPrefsValue("XYXCfg");
        if (xyxCfg != null && xyxCfg.length() > 0) {
            xyxConfig.load(xyxCfg);
        }

        String mmCfg = readPrefsValue("MMChnl");
        if (mmCfg != null && mmCfg.length() > 0) {
            mmConfig = MmConfig.fromJson(mmCfg);
        }
        for (CallBackListener listener : listeners) {
            if (adConfig != null) {
                listener.onCallBack(ConfigType.CTYPE_AD, ResultCode.SUCCESS);
            }
            if (mmConfig != null) {
                listener.onCallBack(ConfigType.CTYPE_MM, ResultCode.SUCCESS);
            }
        }
        if (mmConfig != null) {
            notifyResult(1);
        }
    }



    public boolean isInitialized() {
        return initialized;
    }

    public boolean isSdkInited() {
        return sdkInited;
    }

    public boolean isUserAgreed() {
        return userAgreed;
    }
    
    public void openSettings()
    {
        // Shows the logout confirmation on the activity chosen by getActivity, which may be null
        // before any activity is recorded.
        LogoutDialog.showLogoutConfirm(getActivity());
    }
    
    public void setUserAgreed(){
    	// The preference write makes consent survive restarts, because applicationOnCreate reads
    	// it back.
    	userAgreed = true;
    	PrefsManager.putBoolean("sdk_user_agreed", true);
    }
    
    public void openLatestActivity()
    {
        // URL comes from the channel config value stored under "activity" in the native config
        // store.
        openWebPage(MmChnlManager.getValueForKey("activity"), "最新活动");
    }
    
    public void openWebPage(String url, String title)
    {
        // Without any known activity the call is silently ignored.
        if(getActivity() != null){
            WebManager.getInstance().openWebPage(getActivity(), url, title, "");
        }
    }
    
    public void openFeedback(String title, String token, boolean isShowQA)
    {
        // Builds the feedback payload as JSON. isShowQA becomes the string "1" or "0" and idfa is
        // always empty here.
        JSONObject obj = new JSONObject();
        try {
            obj.put("pid", Utils.get_prjid());
            obj.put("loginid", token);
            obj.put("androidid", Utils.get_androidid());
            obj.put("channel", Utils.getChannel());
            obj.put("idfa", "");
            obj.put("lsn", Utils.get_lsn());
            obj.put("appid", Utils.get_appid());
            obj.put("appname", Utils.get_appname());
            obj.put("isshowQA", "" + (isShowQA ? 1 : 0));
            obj.put("version", Utils.get_app_ver());
            String jsonData = obj.toString();
            Logger.log("CoreManager", "data->" + jsonData);
            // The whole JSON text is URL-encoded as one value in the page's fragment query, so the
            // page decodes and parses it as a single parameter.
            String url = "https://h.sdk-host.example/feedback3.0/index.html#/homePage?value="+ UrlUtils.encode(jsonData);
            Logger.log("CoreManager", "url->" + url);
            openWebPage(url, title);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    public void openWebDialog(String title, String url)
    {
        if(getActivity() != null){
            // Dialog creation is handed to ExecutorUtils. getActivity is called again inside the
            // runnable, so it uses whatever activity is current when the task runs.
            ExecutorUtils.execute(new Runnable() {
                @Override
                public void run() {
                    WebDialog dialog = new WebDialog(getActivity(), url, title);
                    dialog.setListener(new WebDialog.WebListener() {
                        @Override
                        public void onCreated(WebDialog dialog) {
                        }

                        @Override
                        public void onJsCall(String callFunc, String callData) {
                            // JS bridge: only the two function names here reach native code, with
                            // callData passed through unchanged, and any other name is ignored.
                            if (callFunc.equals("giveReward")) {
                                CoreNative.nativeRewardFunc(callData);
                            } else if (callFunc.equals("jumpTo")) {
                                CoreNative.nativeJumpFunc(callData);
                            }
                        }
                    });
                    dialog.show();
                }
            });
        }
    }
    
    public void openUserFeedback(String token)
    {
        // Individual values are joined unescaped into a query string, then the whole string is
        // encoded once as the value parameter.
        String content = "appid=" + Utils.get_appid() + "&pid=" + Utils.get_prjid() + "&loginid=" + token + "&androidid=" + Utils.get_androidid() + "&channel=" + Utils.getChannel() + "&version=" + Utils.get_app_ver() + "&idfa=&lsn=" + Utils.get_lsn();
        Logger.log("CoreManager", "url data->" + content);
        String url = "https://pro.feedback-host.example/feedback/questionFeedback.html?value=" + UrlUtils.encode(content);
        Logger.log("CoreManager", "url ->" + url);
        openWebPage(url, "【用户反馈】");
    }

    public void closeWebPage(String url)
    {
        if(getActivity() != null){
            WebManager.getInstance().close(getActivity(), url);
        }
    }
    
    public void jumpToStoreOrUrl(String url, String storeJson)
    {
        // Without store data or an activity there is nothing to hand to the store helper, so the
        // plain URL is opened instead.
        if (TextUtils.isEmpty(storeJson) || getActivity() == null)  {
            openBrowser(url);
            return;
        }

        try
        {
            storeJson.replace("'", "\"");
            JSONObject jsonobj = new JSONObject(storeJson);
            // Flattens the top-level JSON object into a string map of key to value for
            // Utils.jumpToAppStore.
            Iterator<String> iter = jsonobj.keys();
            HashMap<String, String> values = new HashMap<String, String>();
            while (iter.hasNext()) {
                String key = iter.next();
                String val = jsonobj.getString(key);
                values.put(key, val);
            }
            
            // If the store jump reports failure, or any parsing step above throws, the same
            // browser fallback is used.
            boolean jumped = Utils.jumpToAppStore(getActivity(), values);
            if (jumped == false) {
                openBrowser(url);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            openBrowser(url);
        }
    }
    
    public void openLatestNotice()
    {
        openWebPage(MmChnlManager.getValueForKey("headline"), "最新公告");
    }
    
    public void showSplash()
    {
    	// Company index from VigameConfig selects which splash or agreement variant the helper
    	// shows.
    	AgreementHelper.getInstance().showSplash(getActivity(), VigameConfig.getInstance().getCompanyIndex());
    }
    
    public void openRankings()
    {
        // Uses getContext rather than getActivity, so it can run with the Application context once
        // the base activity is gone.
        WebManager.getInstance().openWebPage(getContext(), MmChnlManager.getValueForKey("bonus"), "【最新排名】", "Bonus");
    }
    
    public void openBrowser(String url)
    {
        if (getActivity() != null){
            // Generic ACTION_VIEW intent started from the activity. Nothing here checks whether
            // any app can handle the URI.
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            getActivity().startActivity(intent);
        }
    }
    
    public void openUserAgreement(){
        AgreementConfig.getAgreement().showUserAgreement(getActivity(), VigameConfig.getInstance().getCompanyIndex());
    }

    public void reportUserData(String json) {
        CoreNative.reportUserData(json);
    }
    
    public void setCurrentActivity(Activity activity)
    {
        // Only IBase activities replace baseActivity, while every activity becomes
        // currentActivity.
        if (activity instanceof IBase) {
            baseActivity = activity;
        }
        
        currentActivity = activity;
    }
    
    public void setAppExtra(String extra)
    {
        PrefsManager.putString("sdk_app_extra", extra);
    }
    
    public void setAutoMmc(boolean enabled)
    {
        autoMmc = enabled;
    }

    /**
     * Records the purchase channel IDs and relays them. Example first call ("A1","B1",0) with
     * nothing saved: the timeout starts, both IDs are saved, event "sdk_b_ch" is sent if enabled,
     * native ad and channel configs are forced to refresh, and listeners get ("A1","B1").
     */
    public void setBuyChannel(String actId, String buyId, int errorFlag) {
        Logger.d("core-manager", "setBuyChannel   channel :" + actId + "  , flag = " + errorFlag);
        String channel = PrefsManager.getString("buy_channel_key", "");
        // Timeout starts only the first time a non-empty actId arrives while no channel is saved
        // yet.
        if (TextUtils.isEmpty(channel) && !TextUtils.isEmpty(actId)) {
            startMmcTimeout();
        }
        // Empty IDs never overwrite saved ones, so a later call with blanks keeps the earlier
        // values.
        if (!TextUtils.isEmpty(actId)) {
            PrefsManager.putString("buy_channel_key", actId);
        }
        if (!TextUtils.isEmpty(buyId)) {
            PrefsManager.putString("buy_channel_key_2", buyId);
        }
        Logger.d("core-manager", "setBuyChannel   channel :" + actId + "  , isBC = " + VigameConfig.getInstance().isBcEnabled());
        if (VigameConfig.getInstance().isBcEnabled()) {
            HashMap hashMap = new HashMap();
            hashMap.put("pid", Utils.get_prjid());
            hashMap.put("buy_id", Utils.getBuyChannel());
            hashMap.put("buy_act", Utils.getBuyChannel2());
            // error_flag is attached only when the saved channel is the "notMatch" marker written
            // by fallbackBuyChannel.
            if (TextUtils.equals(PrefsManager.getString("buy_channel_key", ""), "notMatch")) {
                hashMap.put("error_flag", "" + errorFlag);
            }
            // Event name tells first-time reports ("sdk_b_ch") apart from repeat reports
            // ("sdk_b_ch1"), using the channel read before this call saved anything.
            UmengNative.event(TextUtils.isEmpty(channel) ? "sdk_b_ch" : "sdk_b_ch1", hashMap);
        }
        String savedAct = PrefsManager.getString("buy_channel_key", "");
        // Forced native refresh happens only for a real channel, not for an empty value or the
        // "notMatch" marker.
        if (!TextUtils.isEmpty(savedAct) && !TextUtils.equals(savedAct, "notMatch")) {
             CoreNative.forceUpdateMMData();
            ADNative.forceUpdateADCfg();
        }
        for (BuyChannelListener buyChannelListener : buyChannelListeners) {
            if (buyChannelListener != null) {
                // Listeners receive the saved values. buyId is only the default used when a key is
                // missing.
                buyChannelListener.onBuyChannelChanged(PrefsManager.getString("buy_channel_key", buyId), PrefsManager.getString("buy_channel_key_2", buyId));
            }
        }
     }

    public void setCashCallback(CashNative.CashResponseCallback cashResponseCallback)
    {
        CashNative.setCashResponseCallback(cashResponseCallback);
    }

    public void fallbackBuyChannel(int errorFlag) {
        // Writes "notMatch" for both IDs only when Utils reports no normal buy ID, so an existing
        // real channel is not replaced.
        if (TextUtils.isEmpty(Utils.getNormalBuyID())) {
            setBuyChannel("notMatch", "notMatch", errorFlag);
        }
    }

    public void setSystemUrl(String url)
    {
        CoreNative.setGameSystemUrl(url);
    }

    public void setHbCallback(CoreNative.HBResponseCallback callback)
    {
        CoreNative.setHbResponseCallBack(callback);
    }
    
    public void activityOnCreate(Activity activity)
    {
        if (activity instanceof IBase) {
            baseActivity = activity;
        }
        currentActivity = activity;
        // IStart activities trigger onStartGame, which either starts the channel fetch now or
        // defers it to init.
        if (activity instanceof IStart) {
            onStartGame();
        }
        Logger.d("core-manager", "activityOnCreate ");
    }
    
    public void activityOnPause(Activity activity){
        // Native active state is touched only after init, since the native library may not be
        // loaded before then.
        if (initialized) {
            CoreNative.nativeSetActive(0);
            Logger.d("core-manager", "nativeSetActive :0");
        }
    }
    
    /**
     * Native active state is set to 1 only for IBase activities that are not IOutApp, or that are
     * also IInApp. Pending update info is also shown only inside the IBase branch.
     */
    public void activityOnResume(Activity activity)
    {
        Logger.d("core-manager", "activityOnResume :" + activity.getLocalClassName());
        
        currentActivity = activity;
        if (activity instanceof IBase) {
            baseActivity = activity;
            if ((!(activity instanceof IOutApp)) || (activity instanceof IInApp)) {
                if (initialized) {
                    CoreNative.nativeSetActive(1);
                    Logger.d("core-manager", "nativeSetActive :1");
            }
        }
            
        if (pendingUpdate != null) {
            CoreNative.showUpdate(pendingUpdate);
            // Clearing makes the update show once per setPendingUpdate call. The stored map is the
            // caller's own object, so the caller's map is emptied too.
            pendingUpdate.clear();
        }
    }
    }
    
    /**
     * Order matters here. application and the Utils context must be set before loadConfigs(),
     * which reads files through application.
     */
    public void applicationAttachBaseContext(Application app, Context context){
        application = app;
        Utils.setContext(app);
        VigameConfig.getInstance().loadConfig(application);
        loadConfigs();
    }
    
    public void applicationOnCreate(Application app)
    {
        // Restores consent saved by setUserAgreed before the startup initializer runs.
        this.userAgreed = PrefsManager.getBoolean("sdk_user_agreed", false);
        AppInitializer.getInstance().init(app);

        // OAID native library is loaded here, before init, which calls Utils.get_oaid.
        OaidHelper.loadNativeLibrary();
    }

    /**
     * Exact match on a single channel name, which is stricter than the substring test in
     * isGoogleChannel. It gates the Play Services check in init.
     */
    private boolean isGooglePlatform() {
        if (TextUtils.equals(Utils.getChannel(), "google_huawei")) {
            return true;
        } else {
            return false;
        }
    }


    public void setInviteCallback(InviteNative.InviteResponseCallback cb) {
        InviteNative.setInviteResponseCallback(cb);
    }

    public void setLogEnabled(boolean e) {
        logEnabled = e;
    }

    public void setNetCashCallback(NetCashNative.NetCashResponseCallback cb) {
        NetCashNative.setNetCashResponseCallback(cb);
    }

    public void addBuyChannelListener(BuyChannelListener callback) {
        if (callback != null) {
            buyChannelListeners.add(callback);
            // New listeners immediately receive an already saved channel, so registering after
            // setBuyChannel still delivers it.
            if (!TextUtils.isEmpty(PrefsManager.getString("buy_channel_key", ""))) {
                callback.onBuyChannelChanged(PrefsManager.getString("buy_channel_key", ""), PrefsManager.getString("buy_channel_key_2", ""));
            }
        }
    }

    public void setGameConfigCallback(CoreNative.GameConfigResponseCallback callback)
    {
        CoreNative.setOnNewConfigFectched(callback);
    }

    public void addCallBackListener(CallBackListener listener)
    {
        // Listeners are never removed. Configs already present are replayed at once as SUCCESS.
        listeners.add(listener);
        if (adConfig != null) {
            listener.onCallBack(ConfigType.CTYPE_AD, ResultCode.SUCCESS);
        }
        if (mmConfig != null) {
            listener.onCallBack(ConfigType.CTYPE_MM, ResultCode.SUCCESS);
        }
    }

    public void setPvpCallback(PvpNative.PvpResponseCallback pvpResponseCallback) {
        PvpNative.setPvpResponseCallback(pvpResponseCallback);
    }
    
    public void setUserDataCallback(CoreNative.ResponseUserDataCallBack callbak) {
        CoreNative.setResponseUserDataCallBack(callbak);
    }

    public Activity getActivity() {
        // Returns the last IBase activity if any, otherwise the last activity seen, or null before
        // any lifecycle call.
        return baseActivity != null ? baseActivity : getDefaultActivity();
    }
        
    public Application getApplication()
    {
        return application;
    }
    
    public Context getContext() {
        // Falls back to the Application whenever the base activity is missing, finishing or
        // destroyed, so callers always get a usable context after attach.
        return (baseActivity == null || baseActivity.isDestroyed() || baseActivity.isFinishing()) ? application : baseActivity;
    }

    public void addResultCallback(ResultCallback callback) {
        if (callback != null) {
            resultCallbacks.add(callback);
        }
    }

    public void setReady(boolean flag) {
        ready = flag;
    }

    /**
     * type and cResult must be valid ordinals of ConfigType and ResultCode, otherwise the values()
     * lookup in the final loop throws. Example: MM type with SUCCESS refreshes mmConfig, sends 1
     * to result callbacks and clears them, then tells every listener.
     */
    public void onCallBackResult(int type, int cResult) {
        Logger.d("core-manager", "callBackResult  type = " + type + " , result = " + cResult);
        if (cResult == ResultCode.SUCCESS.ordinal()) {
            if (type == ConfigType.CTYPE_AD.ordinal()) {
                String nativeGetADCfg = CoreNative.nativeGetADCfg();
                if (!TextUtils.isEmpty(nativeGetADCfg)) {
                    adConfig = AdConfig.fromJson(nativeGetADCfg);
                }
            } else if (type == ConfigType.CTYPE_XYX.ordinal()) {
                // Unlike the ad and channel configs, the XYX config is loaded even when the native
                // string is empty.
                xyxConfig.load(CoreNative.nativeGetXYXCfg());
            } else if (type == ConfigType.CTYPE_MM.ordinal()) {
                String nativeGetMMChl = CoreNative.nativeGetMMChl();
                if (!TextUtils.isEmpty(nativeGetMMChl)) {
                    mmConfig = MmConfig.fromJson(nativeGetMMChl);
                }
                notifyResult(1);
            }
        } else if (type == ConfigType.CTYPE_MM.ordinal()) {
            // Only these three failure codes send 0 to result callbacks. Any other MM failure
            // reaches listeners alone.
            if (cResult == ResultCode.FAIL_EXPIRES.ordinal() || cResult == ResultCode.FAIL_NET.ordinal() || cResult == ResultCode.FAIL_CONNECT_ERROR.ordinal()) {
                notifyResult(0);
            }

        }
        for (CallBackListener listener : listeners) {
            listener.onCallBack(ConfigType.values()[type], ResultCode.values()[cResult]);
        }
    }

    public void setUpdateCallback(CoreNative.UpdateCallback callback)
    {
        CoreNative.setUpdateCallBack(callback);
    }

    public void init() {
        // Runs once. A second call returns here, even if the native steps below failed the first
        // time.
        if (initialized) {
            return;
        }
        Logger.d("core-manager", "init");
        
        // Channels outside the substring test are treated as consenting automatically.
        if (!isGoogleChannel()) {
            setUserAgreed();
        }

        if (isGooglePlatform() && Utils.get_app_type() == 0) {
            String str_extra = "GSDisable";
            try {
                // Play Services are reached only by reflection, so the build needs no compile-time
                // dependency. If the classes are missing, the catch leaves "GSDisable" as the
                // stored extra.
                Class<?> availability = Class.forName("com.google.android.gms.common.GoogleApiAvailability");
                if (availability != null) {
                    Object result = availability.getDeclaredMethod("getInstance").invoke(availability);
                    int availabilityCode = -1;
                    Method method = availability.getMethod("isGooglePlayServicesAvailable", Context.class);
                    if (method != null) {
                        Object resultCode = method.invoke(availability.cast(result), application);
                        if (resultCode instanceof Integer) {
                            availabilityCode = ((Integer) resultCode).intValue();
                        }
                        // 0 means Play Services are available
                        if (availabilityCode == 0) {
                            str_extra = "GSEnable";
                        }
                    }
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }
            Logger.d("core-manager", "str_extra : " + str_extra);
            setAppExtra(str_extra);
        }

        // Set before the native steps, so pause and resume handlers and onStartGame treat the
        // manager as initialized even if loading then fails.
        initialized = true;

        try {
            Utils.get_oaid();
            ClientConfig.getInstance();
            //core jni load
            if (VigameConfig.getInstance().isSdk()) {
                try {
                    String soKey = KineticParamStore.shared().getString("libvigame.so");
                    // Turns a file name such as "libfoo.so" into "foo", the form NativeInit.init
                    // receives. Other values pass through unchanged.
                    if (soKey.startsWith("lib") && soKey.endsWith(".so")) {
                        soKey = soKey.substring(3);
                        soKey = soKey.substring(0, soKey.length() - 3);
                    }
                    Logger.d("core-manager", "so key:" + soKey);
                    NativeInit.init(soKey);
                } catch (Exception ignored) {

                }
            }
            
            CoreNative.init();

            // The || binds before ?:, so the flag is 1 when either logEnabled is set or the tag is
            // loggable at DEBUG.
            CoreNative.setLogFlag(logEnabled ||  Log.isLoggable("DNSDK-NATIVE", Log.DEBUG) ? 1 : 0);

            Logger.d("core-manager", "init   ,autoMMC : " + this.autoMmc);
            sdkInited = true;
            // Starts the deferred channel fetch requested by an earlier onStartGame.
            if (autoMmc) {
                initNetMmc();
            }
        } catch (Exception e) {
        }
        // Outside the try, so it runs even if native initialization threw.
        Utils.delaySetBuyChannel2();
    }

    private void initNetMmc() {
        if (netMmcInited) {
            return;
        }
        netMmcInited = true;
        // Timeout is started only when a buy channel is already known. Otherwise setBuyChannel
        // starts it when the first channel arrives.
        CoreNative.nativeInitNetMMC();
        if (!TextUtils.isEmpty(Utils.getBuyChannel())) {
            startMmcTimeout();
        }
    }


    private void startMmcTimeout() {
        Logger.d("core-manager", "timeoutMMCChange ");
        // After 4000 ms on the main thread, callbacks still registered get -1. If the config
        // arrived first, notifyResult(1) has already cleared them and nobody hears the timeout.
        MainThreadPoster.postDelayed(new Runnable() {
            public void run() {
                notifyResult(-1);
            }

        }, 4000);
    }

    public Activity getDefaultActivity() {
        return currentActivity;
    }

    public void setPendingUpdate(HashMap<String, String> update)
    {
        pendingUpdate = update;
    }
    
    public void downloadApk(String url)
    {
        // Download manager is built with getActivity, which may be null before any activity is
        // recorded.
        DownloadManager dm = DownloadManager.getInstance(getActivity());
        DownloadManager.DownloadTask task  = new DownloadManager.DownloadTask(url);
        // Finished APKs install automatically, and progress is shown as a notification.
        task.setAutoInstall(true);
        task.setShowNotification(true);
        dm.enqueue(task);
    }
    
    public void updateAdConfig() {
        CoreNative.nativeUpdateADCfg();
    }
    
    public void bindGameSystem(String system, String openid, String token, String gname, String ppip, int time)
    {
        CoreNative.gameSystemBind(system, openid, token, gname, ppip, time);
    }
    
    public String filterWord(String word)
    {
        return CoreNative.nativeWordFilter(word);
    }
    
    public void loginGameSystem(int sendNet, String system, String openid, String token, String ppip, int roleLevel, int power, int vipLevel, int waitTime, String gname, String roleName, String areaCode, String provider)
    {
        CoreNative.gameSystemLogin(sendNet, system, openid, token, ppip, roleLevel, power, vipLevel, waitTime, gname, roleName, areaCode, provider);
    }
    
    public void updateWordFilter()
    {
        CoreNative.nativeWordFilterUpdate();
    }
    
    public void reportGameSystem(int reportType, String roleName, int power, int majorVer, int minorVer, String ppip, String openid, String token)
    {
        CoreNative.gameSystemReport(reportType, roleName, power, majorVer, minorVer, ppip, openid, token);
    }
    
    public String getAbAction(String actName)
    {
        return CoreNative.getAbSystemAction(actName);
    }
    
    public AdConfig getAdConfig()
    {
        return adConfig;
    }
    
    public void requestBlackConfig(String serverName)
    {
        CoreNative.getBlackConfig(serverName);
    }

    public String getConfigValue(String key) {
        return CoreNative.nativeGetConfigValue(key);
    }
    
    public MmConfig getMmConfig()
    {
        return mmConfig;
    }

    public void requestMailConfig(String cfgName) {
        CoreNative.getMailConfig(cfgName);
    }

    public void requestReportUserData() {
        CoreNative.getReportUserData();
    }

    public boolean isReady() {
        return ready;
    }
    
    public void requestGameParam(int serverType) {
        CoreNative.nativeGetGameParam(serverType);
    }

    public void onStartGame() {
        // Before init, the request is only remembered through autoMmc and carried out inside init.
        if (initialized) {
            initNetMmc();
        } else {
            setAutoMmc(true);
        }
    }

    public interface CallBackListener {
        /**
         * Receives config type and result for each native config callback, plus replayed SUCCESS
         * events.
         */
        void onCallBack(ConfigType configType, ResultCode cResult);
    }

    public interface BuyChannelListener {
        void onBuyChannelChanged(String s, String s2);
    }

    public interface ResultCallback {
        /**
         * result is 1, 0 or -1 as described in notifyResult.
         */
        void onResult(int result);
    }
}
