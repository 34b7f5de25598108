// Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api): how a video ad plays.
package com.kwad.sdk.api;

/**
 * Sound on or off, landscape or portrait.
 */
public class KsVideoPlayConfig {
    public final boolean soundEnable;
    public final boolean landscape;

    private KsVideoPlayConfig(Builder builder) {
        soundEnable = builder.soundEnable;
        landscape = builder.landscape;
    }

    public static class Builder {
        private boolean soundEnable;
        private boolean landscape;

        public Builder videoSoundEnable(boolean enable) {
            soundEnable = enable;
            return this;
        }

        public Builder showLandscape(boolean landscape) {
            this.landscape = landscape;
            return this;
        }

        public KsVideoPlayConfig build() {
            return new KsVideoPlayConfig(this);
        }
    }
}
