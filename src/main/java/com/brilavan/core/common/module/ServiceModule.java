package com.brilavan.core.common.module;

import android.util.SparseArray;

import java.util.HashMap;

/**
 * A module registry entry named in the router file: maps each service interface to its
 * implementations by index. Needs a public no-arg constructor.
 */
public interface ServiceModule {
    HashMap<Class, SparseArray<Object>> getMap();
}
