// Stand-in for the Pangle SDK's load types: an ad loaded ahead of showing, or to show at once.
package com.bytedance.sdk.openadsdk;

public enum TTAdLoadType {
    PRELOAD, LOAD
}
