// Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api): the request for a position's ads.
package com.kwad.sdk.api;

import java.util.Map;

/**
 * A position id, how many ads, the screen orientation and, for reward videos, the data the
 * service hands back to the app's server on a reward.
 */
public class KsScene {
    public final long posId;
    public final int adNum;
    public final int orientation;
    public final Map<String, String> rewardCallbackExtraData;

    private KsScene(Builder builder) {
        posId = builder.posId;
        adNum = builder.adNum;
        orientation = builder.orientation;
        rewardCallbackExtraData = builder.extraData;
    }

    public static class Builder {
        private final long posId;
        private int adNum = 1;
        private int orientation;
        private Map<String, String> extraData;

        public Builder(long posId) {
            this.posId = posId;
        }

        public Builder adNum(int adNum) {
            this.adNum = adNum;
            return this;
        }

        public Builder screenOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        public Builder rewardCallbackExtraData(Map<String, String> extraData) {
            this.extraData = extraData;
            return this;
        }

        public KsScene build() {
            return new KsScene(this);
        }
    }
}
