/*
 * Singleton facade over a ConfigReader bound to CoreManager's context, exposing three string
 * lookups that return an empty string whenever no reader is set.
 */
package com.brilavan.core.kinetic.store;

import com.brilavan.core.common.base.SingletonBase;
import com.brilavan.core.common.utils.ConfigReader;
import com.brilavan.core.kinetic.manager.CoreManager;

public class KineticParamStore extends SingletonBase {
    /**
     * While this is null, every getter returns an empty string and ignores any supplied default.
     */
    ConfigReader store = null;

    public KineticParamStore() {
        store = ConfigReader.getInstance(CoreManager.instance().getContext());
    }

    /**
     * Delegates creation and caching to SingletonBase.getInstance.
     */
    public static KineticParamStore shared() {
        return getInstance(KineticParamStore.class);
    }

    public String getString(String _configName) {
        if (store == null) {
            return  "";
        }
        return store.getString(_configName);
    }

    public String getStringWithFlag(String _configName, boolean _flag) {
        if (store == null) {
            return "";
        }
        return store.getString(_configName, _flag);
    }

    public String getStringWithDefault(String _configName, String _default) {
        if (store == null) {
            return "";
        }
        return store.getString(_configName,_default);
    }

}
