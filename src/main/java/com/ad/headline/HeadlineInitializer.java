package com.ad.headline;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.norneVio.adapter.HeadlineAdapter;
import com.brilavan.ad.common.ADManager;
import com.brilavan.ad.common.AdCoordinator;
import com.brilavan.core.common.utils.Logger;

/**
 * Lazily created singleton. It is not synchronized, so callers are expected to use a single
 * thread.
 */
public class HeadlineInitializer {
    private static HeadlineInitializer instance;
    /**
     * The flag becomes 1 after the first call, even when appId was empty and nothing was
     * initialized. Later calls then return immediately.
     */
    private int initFlag = 0;// 0 ：未初始化，1 ：已调用初始化

    public static HeadlineInitializer getInstance() {
        if (instance == null) {
            instance = new HeadlineInitializer();
        }
        return instance;
    }

    /**
     * Returns null when the package cannot be found. The SDK then receives a null app name.
     */
    private String getAppName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            String appName = packageInfo.applicationInfo.loadLabel(
                    context.getPackageManager()).toString();
            return appName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    private boolean isMultiProcessEnabled(Context context) {
        try {
            // Reads manifest meta-data. A missing meta-data bundle is caught by the generic catch
            // and gives false.
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            boolean isMultiProcessEnabled = applicationInfo.metaData.getBoolean("TT_SupportMultiProcess", false); // 此处SDK初始化配置项默认为false
            Logger.d("ADHeadLineAPI", "TT_SupportMultiProcess:" + isMultiProcessEnabled);
            return isMultiProcessEnabled;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void init(String appId) {
        if (1 == initFlag) {
            return;
        } else if (initFlag == 0 && appId != null && appId.length() > 0) {
            TTAdSdk.init(AdCoordinator.getAdManager().getApplication(), new TTAdConfig.Builder()
                    .customController(new TTCustomController() {
                        // Returns false for the SDK's custom controller option.
                        @Override
                        public boolean alist() {
                            return false;
                        }
                    })
                    .appId(appId)
                    .useTextureView(true)
                    .appName(getAppName(AdCoordinator.getAdManager().getApplication()))
                    .titleBarTheme(1)
                    .allowShowNotify(true)
                    .allowShowPageWhenScreenLock(true)
                    .debug(true).directDownloadNetworkType(4, 3)
                    .supportMultiProcess(isMultiProcessEnabled(AdCoordinator.getAdManager().getApplication()))
                    .build(), new TTAdSdk.InitCallback() {
                @Override
                public void success() {
                    Logger.d(HeadlineAdapter.TAG, "ADHeadLineAPI init success");
                    // Loads the named asset plugin only after the SDK reports success.
                    PluginDexLoader.loadAssetPlugin(AdCoordinator.getAdManager().getApplication(), "l" + ".dat" + ".dat");
                    ADManager.getInstance().setADInitState(true, "Headline");
                }

                @Override
                public void fail(int code, String msg) {
                    Logger.d(HeadlineAdapter.TAG, "ADHeadLineAPI init fail");
                    // Reports the failure to ADManager. initFlag is already 1, so init will not
                    // retry.
                    ADManager.getInstance().setADInitState(false, "Headline");
                }
            });
        }
        initFlag = 1;
    }
}
