// Stand-in for the Baidu ad SDK (com.baidu.mobads.sdk.api): the parameters of an ad request.
package com.baidu.mobads.sdk.api;

import java.util.HashMap;
import java.util.Map;

/**
 * Size, download confirmation policy and extras of a request.
 */
public class RequestParameters {
    public final int width;
    public final int height;
    public final int downloadPolicy;
    public final Map<String, String> extras;

    private RequestParameters(Builder builder) {
        width = builder.width;
        height = builder.height;
        downloadPolicy = builder.downloadPolicy;
        extras = builder.extras;
    }

    public static class Builder {
        private int width;
        private int height;
        private int downloadPolicy;
        private final Map<String, String> extras = new HashMap<>();

        public Builder downloadAppConfirmPolicy(int policy) {
            downloadPolicy = policy;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder addExtra(String key, String value) {
            extras.put(key, value);
            return this;
        }

        public RequestParameters build() {
            return new RequestParameters(this);
        }
    }
}
