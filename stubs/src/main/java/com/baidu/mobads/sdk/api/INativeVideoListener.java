// Stand-in for the Baidu ad SDK (com.baidu.mobads.sdk.api): events of a feed ad's video view.
package com.baidu.mobads.sdk.api;

public interface INativeVideoListener {
    void onCompletion();

    void onError();

    void onPause();

    void onRenderingStart();

    void onResume();
}
