package com.brilavan.core.kinetic.manager;

import android.util.SparseArray;

import com.brilavan.ad.common.AdServiceImpl;
import com.brilavan.core.common.module.ServiceModule;
import com.brilavan.core.common.module.service.ServiceA;
import com.brilavan.core.common.module.service.ServiceE;
import com.brilavan.core.common.module.service.ServiceJ;
import com.brilavan.core.common.module.service.ServiceQ;
import com.brilavan.pay.manager.PayServiceImpl;
import com.brilavan.track.TrackServiceImpl;

import java.util.HashMap;

/**
 * The modules this SDK holds, named in the router file (config key "wbRouter").
 */
public class SdkServiceModule implements ServiceModule {

    @Override
    public HashMap<Class, SparseArray<Object>> getMap() {
        // Each call builds a new map with new implementations, so two calls give two separate sets
        // of modules.
        HashMap<Class, SparseArray<Object>> map = new HashMap<>();
        // One TrackServiceImpl serves both ServiceQ and ServiceE, so both keys reach the same
        // instance.
        TrackServiceImpl track = new TrackServiceImpl();
        register(map, ServiceQ.class, track);
        register(map, ServiceE.class, track);
        register(map, ServiceJ.class, new PayServiceImpl());
        register(map, ServiceA.class, new AdServiceImpl());
        return map;
    }

    /**
     * Each type maps to a one-entry array holding its implementation at key 0; registering the
     * same type again replaces the earlier entry.
     */
    private static void register(HashMap<Class, SparseArray<Object>> map, Class type, Object impl) {
        SparseArray<Object> impls = new SparseArray<>();
        impls.put(0, impl);
        map.put(type, impls);
    }
}
