/*
 * Initializes the ad SDK once per process with the given app key and enables its multi-process
 * mode; a null key leaves it uninitialized, so a later call can retry.
 */
package com.norneVio.ADAgents;

import com.qq.e.ads.cfg.MultiProcessFlag;
import com.qq.e.comm.managers.GDTAdSdk;

import com.brilavan.ad.common.AdCoordinator;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class GdtSdkInitializer {
    private static boolean initialized = false;
    public static void initSdk(String appKey){
        if(!initialized && appKey != null) {
            GDTAdSdk.init(AdCoordinator.getAdManager().getApplication(), appKey);
            MultiProcessFlag.setMultiProcess(true);
            SSLSocketFactory.getSocketFactory().setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            initialized = true;
        }
    }
}
