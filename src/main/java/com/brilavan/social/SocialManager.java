package com.brilavan.social;

import android.text.TextUtils;

import com.brilavan.core.kinetic.manager.CoreManager;
import com.brilavan.core.kinetic.manager.CoreManager.CallBackListener;
import com.brilavan.core.kinetic.manager.ConfigType;
import com.brilavan.core.kinetic.manager.ResultCode;

/**
 * The social module's WeChat settings. The WeChat app id comes with the MM channel config (value
 * "wxAppId"); each registered callback gets it once it is there, and again when it changes.
 */
public class SocialManager {
    private static final SocialManager instance = new SocialManager();

    public static SocialManager getInstance() {
        return instance;
    }

    public void registerWxConfigCallback(final WxConfigCallback callback) {
        CoreManager.instance().addCallBackListener(new CallBackListener() {
            // Each registration keeps its own last id, so every callback is told of the id on its
            // own.
            private String known;

            @Override
            public void onCallBack(ConfigType configType, ResultCode cResult) {
                // Other config kinds and failed fetches leave the known id as it was.
                if (configType != ConfigType.CTYPE_MM || cResult != ResultCode.SUCCESS) {
                    return;
                }
                String wxAppId = CoreManager.instance().getConfigValue("wxAppId");
                // An empty or missing id is not passed on, and the same id is not repeated.
                if (!TextUtils.isEmpty(wxAppId) && !wxAppId.equals(known)) {
                    known = wxAppId;
                    callback.onResult(wxAppId);
                }
            }
        });
    }
}
