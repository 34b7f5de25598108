/*
 * Forwards application and activity lifecycle calls to CoreManager and to the module slots in
 * ServiceRegistry, skipping any slot that is null. attachBaseContext and onApplicationCreate each
 * run once, limit some modules to the main process, and report startup stages 0 and 1.
 * onApplicationCreate also loads a list of activity names and registers activity callbacks.
 * Activity callbacks are forwarded only after init2. A resume that arrives earlier is kept in
 * pendingActivity and replayed as create plus resume at the end of init2. Activities whose local
 * class name matches a list entry are never forwarded.
 */
package com.brilavan.core.kinetic.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.multidex.MultiDex;

import com.brilavan.core.common.log.LogManager;
import com.brilavan.core.common.module.ModuleManager;
import com.brilavan.core.common.module.ServiceRegistry;
import com.brilavan.core.common.module.callback.FinishCallback;
import com.brilavan.core.common.utils.Logger;
import com.brilavan.core.common.utils.ProcessUtils;
import com.brilavan.core.common.utils.FileUtils;
import com.brilavan.core.kinetic.jni.UmengNative;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 生命周期管理类
 */
public final class LifecycleDispatcher {

    /**
     * Set on the first onApplicationCreate; later calls return at once.
     */
    private static boolean appCreated;
    /**
     * Set on the first attachBaseContext; later calls return at once.
     */
    private static boolean baseContextAttached;
    /**
     * Set early in init2. While false, created, paused and destroyed callbacks are dropped and
     * resumed ones are buffered.
     */
    private static boolean sdkInited;
    /**
     * Config from init2; initSdk reads it to decide whether optionalModule is initialised.
     */
    private static DbConfig sdkConfig;
    /**
     * Holds only the last activity resumed before init2, since each early resume overwrites it.
     */
    private static Activity pendingActivity;
    /**
     * Filled from the "list" array of wb/actwhitelist.json; stays null when the key is absent or
     * parsing fails, and then every activity is allowed.
     */
    private static JSONArray activityWhitelist;

    /**
     * 释放各模块
     */
    private static void releaseModules() {
        // Calls release on seven slots in this order; gateModule is not released here.
        // attachBaseContext calls this right after ModuleManager init, before any module gets
        // attachBaseContext.
        if (ServiceRegistry.baseModule != null) {
            ServiceRegistry.baseModule.release();
        }
        if (ServiceRegistry.optionalModule != null) {
            ServiceRegistry.optionalModule.release();
        }
        if (ServiceRegistry.mainModule != null) {
            ServiceRegistry.mainModule.release();
        }
        if (ServiceRegistry.resultModule != null) {
            ServiceRegistry.resultModule.release();
        }
        if (ServiceRegistry.intentModule != null) {
            ServiceRegistry.intentModule.release();
        }
        if (ServiceRegistry.lateModule != null) {
            ServiceRegistry.lateModule.release();
        }
        if (ServiceRegistry.extraModule != null) {
            ServiceRegistry.extraModule.release();
        }
    }

    /**
     * 名称与白名单中的某一项相互包含时返回false
     */
    private static boolean isActivityAllowed(String name) {
        // Matching ignores case and works in both directions. Entry "splash" blocks
        // "ui.SplashActivity" because the name contains it, and entry "ui.splashactivityx" blocks
        // "ui.SplashActivity" because the entry contains the name. An empty name returns true,
        // empty entries are skipped, and an entry that cannot be read as a string is skipped.
        Logger.debug("aaasss", "checkActivityName  name : " + name);
        if (!TextUtils.isEmpty(name)) {
            if (activityWhitelist != null) {
                for (int i = 0; i < activityWhitelist.length(); i++) {
                    try {
                        // Reassigns name to lower case, so the final log line shows the lowered
                        // form.
                        name = name.toLowerCase();
                        String str = activityWhitelist.getString(i).toLowerCase();
                        if (!TextUtils.isEmpty(str) && (name.contains(str) || str.contains(name))) {
                            Logger.debug("aaasss", "checkActivityName  name : " + name);
                            return false;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        Logger.debug("aaasss", "checkActivityName  name : " + name);
        return true;
    }

    /**
     * Public no-op hooks; nothing is forwarded from them.
     */
    public static void onActivityStarted2(Activity activity) {
    }

    public static void onActivityStopped2(Activity activity) {
    }

    public static void onActivityRestarted(Activity activity) {
    }

    public static void attachBaseContext(Application application, Context baseContext) {
        if (baseContextAttached) {
            return;
        }
        baseContextAttached = true;
        // MultiDex is installed first so classes in secondary dex files can load before the calls
        // below.
        MultiDex.install(baseContext);
        CoreManager.instance().applicationAttachBaseContext(application, baseContext);
        // ServiceRegistry slots are read only after this call.
        ModuleManager.INSTANCE.init(application);
        releaseModules();
        if (ServiceRegistry.baseModule != null) {
            ServiceRegistry.baseModule.attachBaseContext(application, baseContext);
        }
        // optional, main and result modules, and stage 0, run only in the main process. The base,
        // intent and extra modules run in every process.
        if (ProcessUtils.isMainProcess(application)) {
            if (ServiceRegistry.optionalModule != null) {
                ServiceRegistry.optionalModule.attachBaseContext(application, baseContext);
            }
            if (ServiceRegistry.mainModule != null) {
                ServiceRegistry.mainModule.attachBaseContext(application, baseContext);
            }
            if (ServiceRegistry.resultModule != null) {
                ServiceRegistry.resultModule.attachBaseContext(application, baseContext);
            }
            // Stage 0 sends no event; it only starts the timer used by later stages.
            EventReporter.reportStage(0);
        }
        if (ServiceRegistry.intentModule != null) {
            ServiceRegistry.intentModule.attachBaseContext(application, baseContext);
        }
        if (ServiceRegistry.extraModule != null) {
            ServiceRegistry.extraModule.attachBaseContext(application, baseContext);
        }
    }

    public static void onApplicationCreate(Application application) {
        if (appCreated) {
            return;
        }
        appCreated = true;
        Logger.verbose("aaasss", "applicationOnCreate  1  " + application);
        // Unlike attachBaseContext, resultModule here runs in every process, and gateModule is
        // called as well.
        CoreManager.instance().applicationOnCreate(application);
        if (ServiceRegistry.baseModule != null) {
            ServiceRegistry.baseModule.applicationOnCreate(application);
        }
        if (ProcessUtils.isMainProcess(application)) {
            if (ServiceRegistry.optionalModule != null) {
                ServiceRegistry.optionalModule.applicationOnCreate(application);
            }
            if (ServiceRegistry.mainModule != null) {
                ServiceRegistry.mainModule.applicationOnCreate(application);
            }
            // Sends sdk_application_create, with the time rounded from stage 0.
            EventReporter.reportStage(1);
        }
        if (ServiceRegistry.resultModule != null) {
            ServiceRegistry.resultModule.applicationOnCreate(application);
        }
        if (ServiceRegistry.intentModule != null) {
            ServiceRegistry.intentModule.applicationOnCreate(application);
        }
        if (ServiceRegistry.extraModule != null) {
            ServiceRegistry.extraModule.applicationOnCreate(application);
        }
        if (ServiceRegistry.gateModule != null) {
            ServiceRegistry.gateModule.applicationOnCreate(application);
        }
        // The list is loaded before the callbacks are registered, so the first activity is already
        // filtered.
        loadActivityWhitelist(application);
        // Forwards created, resumed, paused and destroyed events; started, stopped and save-state
        // events are ignored. A create before init2 is dropped, and only a resume is buffered.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                onActivityCreated2(activity);
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {

            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                onActivityResumed2(activity);
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
                onActivityPaused2(activity);
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
                onActivityDestroyed2(activity);
            }

        });
    }

    /**
     * Runs either directly from init2 or later from the gate module's finish callback. In the
     * second case it may run after init2 has returned and after the result, late, extra and intent
     * modules were initialised. Ready is set before any module init.
     */
    private static void initSdk(Context context) {
        CoreManager.instance().setReady(true);
        initUmeng(context);
        // optionalModule is initialised only when the config enables it; mainModule is initialised
        // whenever present.
        if (sdkConfig != null && sdkConfig.isOptionalModuleEnabled()) {
            if (ServiceRegistry.optionalModule != null) {
                ServiceRegistry.optionalModule.init(context);
            }
        }
        if (ServiceRegistry.mainModule != null) {
            ServiceRegistry.mainModule.init(context);
        }

    }

    /**
     * 初始化umeng的事件上报方法
     */
    private static void initUmeng(Context context) {
        Logger.debug("aaasss", "initUmeng");
        UmengNative.init();
    }

    /**
     * 加载Activity白名单
     */
    private static void loadActivityWhitelist(Context context) {
        // A JSON parse error is caught, leaving activityWhitelist as it was.
        String text = FileUtils.readFileText(context, "wb/actwhitelist.json");
        try {
            JSONObject obj = new JSONObject(text);
            if (obj.has("list")) {
                activityWhitelist = obj.getJSONArray("list");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化SDK及各模块
     */
    public static void init2(Context context, @NonNull DbConfig config) {
        // sdkInited is set before any module is initialised, so a second call returns, and
        // activity callbacks raised during module init are forwarded instead of buffered.
        if (sdkInited) {
            return;
        }
        sdkConfig = config;
        sdkInited = true;
        if (config != null) {
            LogManager.getInstance().setEnabled(config.isLogEnabled());
        }
        CoreManager.instance().setLogEnabled(config.isLogEnabled());
        // The buffered activity is passed to CoreManager before CoreManager.init runs.
        if (pendingActivity != null) {
            CoreManager.instance().setCurrentActivity(pendingActivity);
        }
        CoreManager.instance().init();
        if (ServiceRegistry.baseModule != null) {
            ServiceRegistry.baseModule.init(context);
        }
        // With a gate module, SDK init waits for its finish callback; without one it runs at once.
        if (ServiceRegistry.gateModule != null) {
            ServiceRegistry.gateModule.setFinishCallback(new FinishCallback() {
                @Override
                public void onFinish() {
                    initSdk(context);
                }
            });
            ServiceRegistry.gateModule.init(context);
        } else {
            initSdk(context);
        }
        if (ServiceRegistry.resultModule != null) {
            ServiceRegistry.resultModule.init(context);
        }
        if (ServiceRegistry.lateModule != null) {
            ServiceRegistry.lateModule.init(context);
        }
        if (ServiceRegistry.extraModule != null) {
            ServiceRegistry.extraModule.init(context);
        }
        if (ServiceRegistry.intentModule != null) {
            ServiceRegistry.intentModule.init(context);
        }
        // Replays the buffered activity through the same name filter, create before resume, then
        // clears the buffer.
        if (pendingActivity != null) {
            onActivityCreated2(pendingActivity);
            onActivityResumed2(pendingActivity);
            pendingActivity = null;
        }
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // No sdkInited or name check: the intent module gets the result before the result module.
        if (ServiceRegistry.intentModule != null) {
            ServiceRegistry.intentModule.activityOnResult(activity, requestCode, resultCode, data);
        }
        if (ServiceRegistry.resultModule != null) {
            ServiceRegistry.resultModule.activityOnResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * Forwards to CoreManager, then to seven modules in fixed order; gateModule is not included.
     */
    public static void onActivityCreated2(Activity activity) {
        if (sdkInited) {
            if (activity != null && isActivityAllowed(activity.getLocalClassName())) {
                CoreManager.instance().activityOnCreate(activity);
                if (ServiceRegistry.baseModule != null) {
                    ServiceRegistry.baseModule.activityOnCreate(activity);
                }
                if (ServiceRegistry.optionalModule != null) {
                    ServiceRegistry.optionalModule.activityOnCreate(activity);
                }
                if (ServiceRegistry.mainModule != null) {
                    ServiceRegistry.mainModule.activityOnCreate(activity);
                }
                if (ServiceRegistry.resultModule != null) {
                    ServiceRegistry.resultModule.activityOnCreate(activity);
                }
                if (ServiceRegistry.intentModule != null) {
                    ServiceRegistry.intentModule.activityOnCreate(activity);
                }
                if (ServiceRegistry.lateModule != null) {
                    ServiceRegistry.lateModule.activityOnCreate(activity);
                }
                if (ServiceRegistry.extraModule != null) {
                    ServiceRegistry.extraModule.activityOnCreate(activity);
                }
            }
        }
    }

    /**
     * Only the base and optional modules receive destroy; CoreManager and the other modules do
     * not.
     */
    public static void onActivityDestroyed2(Activity activity) {
        if (sdkInited) {
            if (activity != null && isActivityAllowed(activity.getLocalClassName())) {
                if (ServiceRegistry.baseModule != null) {
                    ServiceRegistry.baseModule.activityOnDestroy(activity);
                }
                if (ServiceRegistry.optionalModule != null) {
                    ServiceRegistry.optionalModule.activityOnDestroy(activity);
                }
            }
        }
    }

    /**
     * Passes only the intent to intentModule; the activity is unused, and there is no init check.
     */
    public static void onNewIntent(Activity activity, Intent intent) {
        if (ServiceRegistry.intentModule != null) {
            ServiceRegistry.intentModule.onNewIntent(intent);
        }
    }

    /**
     * Same order as onActivityCreated2: CoreManager first, then seven modules.
     */
    public static void onActivityPaused2(Activity activity) {
        if (sdkInited) {
            if (activity != null && isActivityAllowed(activity.getLocalClassName())) {
                CoreManager.instance().activityOnPause(activity);
                if (ServiceRegistry.baseModule != null) {
                    ServiceRegistry.baseModule.activityOnPause(activity);
                }
                if (ServiceRegistry.optionalModule != null) {
                    ServiceRegistry.optionalModule.activityOnPause(activity);
                }
                if (ServiceRegistry.mainModule != null) {
                    ServiceRegistry.mainModule.activityOnPause(activity);
                }
                if (ServiceRegistry.resultModule != null) {
                    ServiceRegistry.resultModule.activityOnPause(activity);
                }
                if (ServiceRegistry.intentModule != null) {
                    ServiceRegistry.intentModule.activityOnPause(activity);
                }
                if (ServiceRegistry.lateModule != null) {
                    ServiceRegistry.lateModule.activityOnPause(activity);
                }
                if (ServiceRegistry.extraModule != null) {
                    ServiceRegistry.extraModule.activityOnPause(activity);
                }
            }
        }
    }

    public static void onActivityResumed2(Activity activity) {
        // SDK未初始化时先暂存，初始化完成后再补发
        if (!sdkInited) {
            // Overwrites any earlier buffered activity. A null activity is stored too, and the
            // replay then skips it.
            pendingActivity = activity;
            return;
        }
        if (sdkInited) {
            if (activity != null && isActivityAllowed(activity.getLocalClassName())) {
                CoreManager.instance().activityOnResume(activity);
                if (ServiceRegistry.baseModule != null) {
                    ServiceRegistry.baseModule.activityOnResume(activity);
                }
                if (ServiceRegistry.optionalModule != null) {
                    ServiceRegistry.optionalModule.activityOnResume(activity);
                }
                if (ServiceRegistry.mainModule != null) {
                    ServiceRegistry.mainModule.activityOnResume(activity);
                }
                if (ServiceRegistry.resultModule != null) {
                    ServiceRegistry.resultModule.activityOnResume(activity);
                }
                if (ServiceRegistry.intentModule != null) {
                    ServiceRegistry.intentModule.activityOnResume(activity);
                }
                if (ServiceRegistry.lateModule != null) {
                    ServiceRegistry.lateModule.activityOnResume(activity);
                }
                if (ServiceRegistry.extraModule != null) {
                    ServiceRegistry.extraModule.activityOnResume(activity);
                }
            }
        }
    }
}
