/*
 * Builds a registry that maps a service interface class to its implementations, keyed by an int
 * index, and hands them out by type. init empties the map, then either scans a router file named
 * in config for class names or reuses the set cached in SpUtils. Each name is instantiated
 * reflectively, and every ServiceModule among the results contributes its own map. A cached set
 * that registers nothing triggers one fresh scan. get looks up a class and an index and casts the
 * stored object.
 */
package com.brilavan.core.common.module;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brilavan.core.common.module.cache.ServiceCache;
import com.brilavan.core.common.utils.ConfigReader;
import com.brilavan.core.common.utils.FileUtils;
import com.brilavan.core.common.utils.Logger;
import com.brilavan.core.common.utils.SpUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public enum ModuleManager {
    INSTANCE;

    /**
     * putAll replaces by key, so when two modules list the same interface, the later module's
     * whole SparseArray wins.
     */
    private Map<Class, SparseArray<Object>> serviceMap = new HashMap<>();

    private Object createInstance(String clazz) {
        try {
            // Needs an accessible no-arg constructor. Any Throwable, including one from an unknown
            // class name, yields null, which registerModules skips.
            return Class.forName(clazz).newInstance();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }


    private void initServices(Context context) {
        try {
            long s = System.currentTimeMillis();
            Set<String> impls = scanRouterClasses(context);
            if (!impls.isEmpty()) {
                // Only a non-empty scan result is cached, so an empty scan leaves any earlier
                // cache in place.
                SpUtils.put("servicesImplTableCache", impls);
            }
            registerModules(impls, context, false);

            Log.i("ModuleManager", "init duration >> " + (System.currentTimeMillis() - s) + " ms");
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void registerModules(Set<String> impls, Context context, boolean rescanIfEmpty) {
        for (String impl : impls) {
            Object obj = createInstance(impl);
            if (obj instanceof ServiceModule) {
                ServiceModule serviceModule = (ServiceModule) obj;
                HashMap<Class, SparseArray<Object>> map = serviceModule.getMap();
                if (map != null && !map.isEmpty()) {
                    serviceMap.putAll(map);
                }
            }
        }
        // If no cached module loaded anything, for example because cached class names no longer
        // resolve, the router file is scanned again.
        if (rescanIfEmpty && serviceMap != null && serviceMap.size() == 0) {
            Log.d("ModuleManager", "混淆包同版本覆盖，需要重新扫描路径");
            // initServices calls registerModules with rescanIfEmpty set to false, so this
            // recursion happens at most once.
            initServices(context);
        }
    }

    public static <I, O> O castOrDefault(I o, Class<O> cls, O... defaultValue) {
        if (o != null) {
            if (cls.isAssignableFrom(o.getClass())) {
                return cls.cast(o);
            }
        }
        // Falls back to the first default when o is null or not assignable. For example,
        // castOrDefault("x", Integer.class, 5) gives 5, and the same call without a default gives
        // null.
        return defaultValue != null && defaultValue.length > 0 ? defaultValue[0] : null;
    }

    /**
     * Each line of the router file must be a JSON object with a className field. A bad line stops
     * the loop, and names read before it are kept; the outer catch also absorbs Errors.
     */
    Set<String> scanRouterClasses(Context context) {
        Set<String> impls = new HashSet<>();
        try {
            try {
                String path = ConfigReader.getInstance(context).getString("wbRouter");
                Logger.log("ModuleManager", "router class path: " + path);
                List<String> contentList = FileUtils.readLines(context, path);
                Logger.log("ModuleManager", "router contentList: " + contentList.size());
                if (contentList != null && contentList.size() != 0) {
                    for (String content : contentList) {
                        JSONObject json = new JSONObject(content);
                        impls.add((String) json.opt("className"));
                        Logger.log("ModuleManager", "router className: " + json.opt("className"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Throwable e) {
        }
        return impls;
    }


    public <T> T get(@NonNull Class<T> clazz) {
        return get(clazz, 0);
    }

    @Nullable
    public <T> T get(@NonNull Class<T> clazz, int implIndex) {
        SparseArray<Object> implMap = serviceMap.get(clazz);
        if (implMap == null) {
            Log.e("ModuleManager", "没有找到对应组件：" + clazz);
            return null;
        }
        // SparseArray.get returns null for a missing index, and castOrDefault then returns null.
        Object implObject = implMap.get(implIndex);
        return ModuleManager.INSTANCE.castOrDefault(implObject, clazz);
    }


    public void init(Context context) {
        serviceMap.clear();
        long s = System.currentTimeMillis();
        // A rescan marks the scan as done in ServiceCache, so later calls use the cached names
        // until needsRescan reports otherwise.
        if (ServiceCache.needsRescan(context)) {
            initServices(context);
            ServiceCache.markScanned(context);
        } else {
            Set<String> implCaches = SpUtils.getStringSet("servicesImplTableCache", null);
            if (implCaches != null) {
                registerModules(implCaches, context, true);
            } else {
                initServices(context);
            }
            Log.i("ModuleManager", "init duration >> " + (System.currentTimeMillis() - s) + " ms");
        }
    }
}
