package com.brilavan.ad.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.brilavan.core.common.module.service.ServiceA;
import com.razerdp.annotations.modules.ServiceImpl;

/**
 * The ad module of the start: the app and activity lifecycle go on to AdCoordinator, which loads
 * the adapters and hands them on.
 */
@ServiceImpl
public class AdServiceImpl implements ServiceA {
    /**
     * Left empty: the work waits for preload and the lifecycle callbacks, which reach the manager
     * through AdCoordinator.getAdManager().
     */
    @Override
    public void init(Context context) {
    }

    @Override
    public void preload() {
        // getAdManager is called only for its side effect of creating the singleton early.
        AdCoordinator.getAdManager();
    }

    @Override
    public void onActivityCreate(Activity activity) {
        // Each new activity is seen twice: first by ADManager's own record, then by the
        // coordinator's create hook.
        ADManager.getInstance().setActivity(activity);
        AdCoordinator.getAdManager().activityOnCreate(activity);
    }

    @Override
    public void onApplicationCreate(Application application) {
        AdCoordinator.getAdManager().applicationOnCreate(application);
    }

    @Override
    public void onActivityDestroy(Activity activity) {
        AdCoordinator.getAdManager().activityOnDestroy(activity);
    }

    @Override
    public void onActivityPause(Activity activity) {
        AdCoordinator.getAdManager().activityOnPause(activity);
    }

    @Override
    public void onActivityResume(Activity activity) {
        AdCoordinator.getAdManager().activityOnResume(activity);
    }

    /**
     * New intents and activity results are not passed on to the adapters.
     */
    @Override
    public void onNewIntent(Intent intent) {
    }

    /**
     * This is the earliest app hook, and it already goes through getAdManager, so the manager can
     * be created here rather than in preload.
     */
    @Override
    public void attachBaseContext(Application application, Context base) {
        AdCoordinator.getAdManager().applicationAttachBaseContext(application, base);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
