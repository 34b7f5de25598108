package com.brilavan.core.common.base;

import java.util.HashMap;

/**
 * Base of the SDK singletons: one instance per class, made through its no-arg constructor.
 */
public class SingletonBase {

    private static final HashMap<Class<?>, Object> instances = new HashMap<>();

    /**
     * Synchronized so concurrent first calls make only one instance. Keyed by exact class, so a
     * subclass gets its own instance.
     */
    public static synchronized <T> T getInstance(Class<T> clazz) {
        Object instance = instances.get(clazz);
        if (instance == null) {
            try {
                // Needs an accessible no-arg constructor. On failure nothing is cached, so the
                // next call tries again.
                instance = clazz.getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("cannot create " + clazz.getName(), e);
            }
            instances.put(clazz, instance);
        }
        return clazz.cast(instance);
    }
}
