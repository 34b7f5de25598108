// Stand-in for the GDT ad SDK (com.qq.e.*): how video creatives play.
package com.qq.e.ads.cfg;

/**
 * Video play options, built by its Builder.
 */
public class VideoOption {
    public final boolean autoPlayMuted;
    public final boolean detailPageMuted;
    public final boolean enableDetailPage;
    public final boolean needCoverImage;
    public final boolean needProgressBar;
    public final int autoPlayPolicy;

    VideoOption(Builder builder) {
        autoPlayMuted = builder.autoPlayMuted;
        detailPageMuted = builder.detailPageMuted;
        enableDetailPage = builder.enableDetailPage;
        needCoverImage = builder.needCoverImage;
        needProgressBar = builder.needProgressBar;
        autoPlayPolicy = builder.autoPlayPolicy;
    }

    public static class Builder {
        boolean autoPlayMuted = true;
        boolean detailPageMuted;
        boolean enableDetailPage = true;
        boolean needCoverImage = true;
        boolean needProgressBar = true;
        int autoPlayPolicy;

        public Builder setAutoPlayMuted(boolean value) {
            autoPlayMuted = value;
            return this;
        }

        public Builder setDetailPageMuted(boolean value) {
            detailPageMuted = value;
            return this;
        }

        public Builder setEnableDetailPage(boolean value) {
            enableDetailPage = value;
            return this;
        }

        public Builder setNeedCoverImage(boolean value) {
            needCoverImage = value;
            return this;
        }

        public Builder setNeedProgressBar(boolean value) {
            needProgressBar = value;
            return this;
        }

        public Builder setAutoPlayPolicy(int value) {
            autoPlayPolicy = value;
            return this;
        }

        public VideoOption build() {
            return new VideoOption(this);
        }
    }
}
