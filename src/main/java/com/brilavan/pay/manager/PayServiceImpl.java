/*
 * Forwards each ServiceJ lifecycle callback one to one to the PayManager singleton and adds no
 * logic of its own. Each method simply relays its arguments to the matching PayManager method.
 */
package com.brilavan.pay.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.razerdp.annotations.modules.ServiceImpl;
import com.brilavan.core.common.module.service.ServiceJ;

@ServiceImpl
public class PayServiceImpl implements ServiceJ {
    @Override
    public void init(Context appContext) {
        PayManager.getInstance().init(appContext);
    }

    @Override
    public void preload() {
        // getInstance is called only for its side effects, and the returned instance is discarded.
        PayManager.getInstance();
    }

    @Override
    public void onActivityCreate(Activity activity) {
        PayManager.getInstance().activityOnCreate(activity);
    }

    @Override
    public void onApplicationCreate(Application application) {
        PayManager.getInstance().applicationOnCreate(application);
    }

    @Override
    public void onActivityDestroy(Activity activity) {
        PayManager.getInstance().activityOnDestroy(activity);
    }

    @Override
    public void onActivityPause(Activity activity) {
        PayManager.getInstance().activityOnPause(activity);
    }

    @Override
    public void onActivityResume(Activity activity) {
        PayManager.getInstance().activityOnResume(activity);
    }

    @Override
    public void onNewIntent(Intent intent) {
        PayManager.getInstance().activityOnNewIntent(intent);
    }

    @Override
    public void attachBaseContext(Application application, Context base) {
        PayManager.getInstance().applicationAttachBaseContext(application, base);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        PayManager.getInstance().activityOnActivityResult(activity, requestCode, resultCode, data);
    }

}
