package com.brilavan.core.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

/**
 * Process helpers.
 */
public class ProcessUtils {

    /**
     * True when this process is the app's main process (named after the package); true as well
     * when the system does not list this process.
     */
    public static boolean isMainProcess(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The result may be null. That case, and a missing service, fall through to true.
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    // Secondary processes are named "package:suffix", so only the main process
                    // matches the package name.
                    return context.getPackageName().equals(info.processName);
                }
            }
        }
        // Returning true here means main-process work still runs when the list is unavailable.
        return true;
    }
}
