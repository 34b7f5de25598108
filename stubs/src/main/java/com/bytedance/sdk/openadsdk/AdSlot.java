// Stand-in for the Pangle SDK's ad request: the slot code and what the app asks of the ad.
package com.bytedance.sdk.openadsdk;

/**
 * One ad request. The express size (dp) sizes the views the SDK renders; the user id and media
 * extra go with a reward to the app's server.
 */
public class AdSlot {
    private String codeId;
    private float expressWidth;
    private float expressHeight;
    private String userId;
    private String mediaExtra;

    public String getCodeId() {
        return codeId;
    }

    public float getExpressViewAcceptedWidth() {
        return expressWidth;
    }

    public float getExpressViewAcceptedHeight() {
        return expressHeight;
    }

    public String getUserID() {
        return userId;
    }

    public String getMediaExtra() {
        return mediaExtra;
    }

    public static class Builder {
        private final AdSlot slot = new AdSlot();

        public Builder setCodeId(String codeId) {
            slot.codeId = codeId;
            return this;
        }

        public Builder setExpressViewAcceptedSize(float width, float height) {
            slot.expressWidth = width;
            slot.expressHeight = height;
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            return this;
        }

        /**
         * The count is ignored here, so every load answers at most one ad; in the Pangle SDK it
         * sets how many ads to ask for.
         */
        public Builder setAdCount(int count) {
            return this;
        }

        public Builder setAdLoadType(TTAdLoadType type) {
            return this;
        }

        public Builder setSupportDeepLink(boolean support) {
            return this;
        }

        public Builder setUserID(String userId) {
            slot.userId = userId;
            return this;
        }

        public Builder setMediaExtra(String mediaExtra) {
            slot.mediaExtra = mediaExtra;
            return this;
        }

        public Builder setOrientation(int orientation) {
            return this;
        }

        public Builder setPrimeRit(String primeRit) {
            return this;
        }

        public Builder setAdloadSeq(int seq) {
            return this;
        }

        public Builder setNativeAdType(int type) {
            return this;
        }

        public AdSlot build() {
            return slot;
        }
    }
}
