// Stand-in for the GDT ad SDK (com.qq.e.*): what a splash reports.
package com.qq.e.ads.splash;

import com.qq.e.comm.util.AdError;

public interface SplashADListener {
    void onADClicked();

    void onADDismissed();

    void onADExposure();

    /** expireTimestamp: when the loaded ad may no longer be shown (elapsed realtime, ms). */
    void onADLoaded(long expireTimestamp);

    void onADPresent();

    void onADTick(long millisUntilFinished);

    void onNoAD(AdError error);
}
