// Stand-in for the native core library (com.brilavan.core.kinetic.jni): its loader.
package com.brilavan.core.kinetic.jni;

/**
 * Loads the native core. Here the core is the Java stand-in beside this class, so loading only
 * records the library name asked for.
 */
public class NativeInit {
    public static String library;

    public static void init(String libName) {
        library = libName;
    }
}
