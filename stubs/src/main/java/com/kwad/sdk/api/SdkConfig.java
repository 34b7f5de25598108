// Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api): the start-up configuration.
package com.kwad.sdk.api;

/**
 * The app id the SDK starts with, and whether it shows download notices and logs.
 */
public class SdkConfig {
    final String appId;
    final boolean showNotification;
    final boolean debug;

    private SdkConfig(Builder builder) {
        appId = builder.appId;
        showNotification = builder.showNotification;
        debug = builder.debug;
    }

    public static class Builder {
        private String appId;
        private boolean showNotification;
        private boolean debug;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder showNotification(boolean show) {
            showNotification = show;
            return this;
        }

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public SdkConfig build() {
            return new SdkConfig(this);
        }
    }
}
