// Stand-in for the GDT ad SDK (com.qq.e.*): the data the network's server sends on with a reward.
package com.qq.e.ads.rewardvideo;

/**
 * The user id and custom data that go with a reward to the app's server.
 */
public class ServerSideVerificationOptions {
    final String userId;
    final String customData;

    ServerSideVerificationOptions(Builder builder) {
        userId = builder.userId;
        customData = builder.customData;
    }

    public static class Builder {
        String userId;
        String customData;

        public Builder setUserId(String value) {
            userId = value;
            return this;
        }

        public Builder setCustomData(String value) {
            customData = value;
            return this;
        }

        public ServerSideVerificationOptions build() {
            return new ServerSideVerificationOptions(this);
        }
    }
}
