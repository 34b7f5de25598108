// Stand-in for the GDT ad SDK (com.qq.e.*): the multi-process switch.
package com.qq.e.ads.cfg;

/**
 * Whether the SDK serves ads from more than one process of the app.
 */
public class MultiProcessFlag {
    public static boolean multiProcess;

    public static void setMultiProcess(boolean value) {
        multiProcess = value;
    }
}
