package com.brilavan.core.common.service.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

/**
 * Lifecycle of a module. LifecycleDispatcher calls the same callbacks under its own names,
 * which the default methods hand on.
 */
public interface ModuleLifecycle {
    void init(Context context);

    void preload();

    void onActivityCreate(Activity activity);

    void onApplicationCreate(Application application);

    void onActivityDestroy(Activity activity);

    void onActivityPause(Activity activity);

    void onActivityResume(Activity activity);

    void onNewIntent(Intent intent);

    void attachBaseContext(Application application, Context base);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    default void release() { preload(); }

    /**
     * Each dispatcher-named default forwards to the matching plain callback, so a module
     * implements only the plain names. Overriding a default replaces the forward, and the plain
     * callback is then skipped unless the override calls it.
     */
    default void applicationOnCreate(Application application) { onApplicationCreate(application); }

    default void activityOnCreate(Activity activity) { onActivityCreate(activity); }

    default void activityOnDestroy(Activity activity) { onActivityDestroy(activity); }

    default void activityOnPause(Activity activity) { onActivityPause(activity); }

    default void activityOnResume(Activity activity) { onActivityResume(activity); }

    default void activityOnResult(Activity activity, int requestCode, int resultCode, Intent data) {
        onActivityResult(activity, requestCode, resultCode, data);
    }
}
