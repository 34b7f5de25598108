package app.ad.kuaishou.agent;

import android.app.Application;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.SdkConfig;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class SdkInitializer {

    public static boolean initialized;

    /**
     * Runs SDK setup only once per process; later calls return at once, even with another app id,
     * because the flag is never reset.
     */
    public static void init(Application application, String appId) {
        if (!initialized) {
            SSLSocketFactory.getSocketFactory().setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            SdkConfig sdkConfig = new SdkConfig.Builder()
                    .appId(appId)
                    .showNotification(true)
                    .debug(true)
                    .build();
            KsAdSDK.init(application, sdkConfig);
            initialized = true;
            KsAdSDK.getSDKVersion();
        }
    }
}
