package com.brilavan.ad.common;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Where an opened ad goes: the current activity and its overlay layout for the item's position.
 */
public interface AdEvent {
    /**
     * The native views are built on this activity; a null one fails the open in NativeAdCache with
     * "activity is null".
     */
    Activity getActivity();

    ViewGroup getParent();

    /**
     * Puts the ad's view into the overlay layout of the given position ("banner", "icon", "msg",
     * "splash", ...).
     */
    void addAdView(View view, String positionName);
}
