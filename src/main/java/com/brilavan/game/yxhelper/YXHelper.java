/*
 * Holds one shared helper that opens a debug screen by reflection on an Activity kept through a
 * weak reference. The class name and the method name both come from KineticParamStore. The class
 * is created through its no-argument constructor, and the method is called with the stored
 * Activity. Call setActivity before showDebugDialog. Errors are logged and never thrown to the
 * caller.
 */
package com.brilavan.game.yxhelper;

import android.app.Activity;
import android.text.TextUtils;

import com.brilavan.core.common.utils.Logger;
import com.brilavan.core.kinetic.store.KineticParamStore;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

public class YXHelper {

    private static YXHelper instance;
    /**
     * Weak, so the helper does not keep the Activity alive. get() may return null once it is
     * collected.
     */
    private WeakReference<Activity> activityRef;

    private YXHelper() {
    }

    public static YXHelper getInstance() {
        // Locking on the class object means concurrent first callers still get a single instance.
        synchronized (YXHelper.class) {
            if (instance == null) {
                instance = new YXHelper();
            }

            return instance;
        }
    }

    public void setActivity(Activity act) {
        activityRef = new WeakReference<Activity>(act);
    }


    public void showDebugDialog() {
        // If the Activity was collected, this is null, and null is still passed to the invoked
        // method.
        Activity act = activityRef.get();
        try {
            Logger.info("YXHelper", "yx debugDialog");
            // 通过反射打开调试界面，方法名未配置时默认为 test
            Class<?> clazzLocalScreen = Class.forName(KineticParamStore.shared().getString("com.libLocalScreen.LocalScreen"));
            Object instance = clazzLocalScreen.newInstance();
            String methodName = KineticParamStore.shared().getStringWithDefault("test", "test");
            // An empty configured name falls back to "test". The method must be public and take
            // exactly one Activity parameter.
            Method debugMethod = clazzLocalScreen.getMethod((TextUtils.isEmpty(methodName) ? "test" : methodName), Activity.class);
            debugMethod.invoke(instance, act);
        }catch(Exception e){
            // Class lookup, instantiation and invocation failures all end up here and go no
            // further.
            Logger.error("YXHelper", "yx debugDialog error", e);
        }
    }
}
