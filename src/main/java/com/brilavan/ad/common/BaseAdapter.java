package com.brilavan.ad.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

/**
 * Base of a network adapter. AdCoordinator creates one of each class named in the wbADFiles list,
 * finds it by getName() against an item's "agent", and hands it the item's load, open and close
 * calls and the app and activity lifecycle.
 */
public abstract class BaseAdapter {

    /**
     * The agent name items of this network carry, e.g. "dnwx".
     */
    public abstract String getName();

    /**
     * Starts the network; the adapter is kept only when this returns true.
     */
    public abstract boolean init(Activity activity);

    public abstract void loadAD(AdParam adParam);

    public abstract void openAD(AdParam adParam, AdEvent adEvent);

    public abstract void closeAD(AdParam adParam);

    /**
     * The hooks from here on do nothing by default; an adapter overrides only what its network
     * needs.
     */
    public void checkAD(AdParam adParam) {
    }

    public void loadAdSource(AdSourceRequest request) {
    }

    /**
     * Drops what the network keeps for an item that will not be shown.
     */
    public void clearTimeOutAd(AdParam adParam) {
        // By default this is the same as releaseAd, so an adapter that frees its objects there
        // needs no separate timeout handling.
        releaseAd(adParam);
    }

    public void releaseAd(AdParam adParam) {
    }

    /**
     * Activity pause, resume and destroy, as handed on by AdCoordinator.
     */
    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    public void applicationAttachBaseContext(Application application, Context context) {
    }

    public void applicationOnCreate(Application application) {
    }
}
