package com.brilavan.ad.nat;

import android.view.ViewGroup;

/**
 * The rendered native view handed to the network's ViewBinder.
 */
public class NativeAdHolder {
    /**
     * The whole rendered view; the click views reach the binder separately.
     */
    private final ViewGroup rootView;

    public NativeAdHolder(ViewGroup rootView) {
        this.rootView = rootView;
    }

    public ViewGroup getRootView() {
        return rootView;
    }
}
