// Stand-in for the Pangle SDK's privacy controller: what the app lets the SDK read.
package com.bytedance.sdk.openadsdk;

/**
 * The app overrides what it does not allow; alist: whether the SDK may read the installed apps.
 */
public abstract class TTCustomController {
    public boolean alist() {
        return true;
    }
}
