// Stand-in for the Baidu ad SDK (com.baidu.mobads.sdk.api): its start-up configuration.
package com.baidu.mobads.sdk.api;

import android.content.Context;

import com.baidu.mobads.sdk.AdServer;

/**
 * The SDK's configuration; init starts the SDK with its app id (and WeChat app id, if given).
 */
public class BDAdConfig {
    private final String appsid;
    private final String wxAppid;

    private BDAdConfig(String appsid, String wxAppid) {
        this.appsid = appsid;
        this.wxAppid = wxAppid;
    }

    public void init() {
        AdServer.appsid = appsid;
        AdServer.reports.add("init " + appsid + (wxAppid != null ? " " + wxAppid : ""));
    }

    public static class Builder {
        private String appsid;
        private String wxAppid;

        public Builder setAppsid(String appsid) {
            this.appsid = appsid;
            return this;
        }

        public Builder setWXAppid(String wxAppid) {
            this.wxAppid = wxAppid;
            return this;
        }

        public BDAdConfig build(Context context) {
            return new BDAdConfig(appsid, wxAppid);
        }
    }
}
