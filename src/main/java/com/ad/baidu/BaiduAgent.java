/*
 * Initializes the Baidu ad SDK once per process with the given app id. It then asks the social
 * module for a WeChat app id and, 1000 ms after that id arrives, initializes again with both ids.
 * The static flag makes later calls return at once, and the permission flags are set only by the
 * first call that gets past the guard.
 */
package com.ad.baidu;

import android.util.Log;

import com.baidu.mobads.sdk.api.BDAdConfig;
import com.baidu.mobads.sdk.api.MobadsPermissionSettings;
import com.norneVio.adapter.BaiduAdapter;
import com.brilavan.ad.common.AdCoordinator;
import com.brilavan.core.common.utils.MainThreadPoster;
import com.brilavan.social.SocialManager;
import com.brilavan.social.WxConfigCallback;

public class BaiduAgent {

    private static boolean initialized = false;

    public static void initialize(final String appid) {
    	Log.i(BaiduAdapter.TAG," BaiduAgentappid = "+appid);
        // A null id returns without setting the flag, so a later call with a real id can still
        // initialize.
        if (initialized || appid == null) {
            return;
        }
        initialized = true;
        BDAdConfig config = new BDAdConfig.Builder().setAppsid(appid).build(AdCoordinator.getAdManager().getApplication());
        if (config!=null){
            config.init();
        }
        Log.i(BaiduAdapter.TAG," \u767e\u5ea6\u521d\u59cb\u5316 = ");
        // Any Throwable from the social module, including a missing class, is only logged, so the
        // permission settings below still run.
        try {
            SocialManager.getInstance().registerWxConfigCallback(new WxConfigCallback() {
                @Override
                public void onResult(final String wxapiid) {
                    MainThreadPoster.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // 拿到微信 appid 后重新初始化
                            BDAdConfig config = new BDAdConfig.Builder().setAppsid(appid).setWXAppid(wxapiid).build(AdCoordinator.getAdManager().getApplication());
                            Log.i(BaiduAdapter.TAG," \u5fae\u4fe1\u6a21\u5757 = "+wxapiid);
                            config.init();
                        }
                    },1000);
                }
            });
        }catch (Throwable throwable){
            Log.i(BaiduAdapter.TAG," \u6ca1\u5e26\u5fae\u4fe1 = ");
        }


        MobadsPermissionSettings.setPermissionReadDeviceID(true);
        MobadsPermissionSettings.setPermissionLocation(true);
        MobadsPermissionSettings.setPermissionStorage(true);
        MobadsPermissionSettings.setPermissionAppList(true);
    }
}
