package com.brilavan.social;

/**
 * Receives the WeChat app id once the social module knows it.
 */
public interface WxConfigCallback {
    /**
     * SocialManager passes a non-empty id, and a new one each time it changes.
     */
    void onResult(String wxAppId);
}
