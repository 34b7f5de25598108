// Stand-in for the Pangle SDK's start-up settings.
package com.bytedance.sdk.openadsdk;

/**
 * The settings the SDK is started with; the stand-in uses the app id; the multi-process flag and the privacy controller stay readable.
 */
public class TTAdConfig {
    private String appId;
    private boolean multiProcess;
    private TTCustomController controller;

    public String getAppId() {
        return appId;
    }

    public boolean isSupportMultiProcess() {
        return multiProcess;
    }

    public TTCustomController getCustomController() {
        return controller;
    }

    public static class Builder {
        private final TTAdConfig config = new TTAdConfig();

        public Builder customController(TTCustomController controller) {
            config.controller = controller;
            return this;
        }

        public Builder appId(String appId) {
            config.appId = appId;
            return this;
        }

        public Builder useTextureView(boolean use) {
            return this;
        }

        public Builder appName(String appName) {
            return this;
        }

        public Builder titleBarTheme(int theme) {
            return this;
        }

        public Builder allowShowNotify(boolean allow) {
            return this;
        }

        public Builder allowShowPageWhenScreenLock(boolean allow) {
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public Builder directDownloadNetworkType(int... types) {
            return this;
        }

        public Builder supportMultiProcess(boolean support) {
            config.multiProcess = support;
            return this;
        }

        public TTAdConfig build() {
            return config;
        }
    }
}
