// Stand-in for the native core library (com.brilavan.core.kinetic.jni): its analytics event bridge.
package com.brilavan.core.kinetic.jni;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Analytics events. Every event is recorded in events, also those sent before init.
 */
public class UmengNative {
    public static boolean inited;
    public static final List<Event> events = new CopyOnWriteArrayList<>();

    public static void init() {
        inited = true;
    }

    public static void event(String id) {
        event(id, Collections.<String, Object>emptyMap());
    }

    public static void event(String id, Map<String, ?> params) {
        events.add(new Event(id, params == null ? new HashMap<String, Object>() : new HashMap<String, Object>(params)));
    }

    /**
     * One recorded event: its id and a copy of its params.
     */
    public static class Event {
        public final String id;
        public final Map<String, Object> params;

        Event(String id, Map<String, Object> params) {
            this.id = id;
            this.params = params;
        }
    }
}
