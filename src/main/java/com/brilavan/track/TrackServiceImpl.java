package com.brilavan.track;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

import com.brilavan.core.common.module.service.ServiceE;
import com.brilavan.core.common.module.service.ServiceQ;
import com.brilavan.tj.dnstatistics.config.EventTracker;
import com.brilavan.track.manager.TrackManager2;

/**
 * Lifecycle module of the analytics and the key-behaviour tracking (late slot): starts both and
 * hands the activity resume and pause (foreground time) to EventTracker. It is also the report
 * service that ad data is tracked through.
 */
public class TrackServiceImpl implements ServiceQ, ServiceE {
    @Override
    public void reportEvent(Application application, String eventId, HashMap<String, Object> params) {
        EventTracker.getInstance().trackEvent(eventId, params);
    }

    @Override
    public void init(Context context) {
        // The application context, so the tracker holds no activity.
        EventTracker.getInstance().init(context.getApplicationContext());
        // After init, so the tracker is set up when the launch time is recorded.
        EventTracker.getInstance().recordLaunchTime();
        // The rules start after the analytics, which they report into.
        TrackManager2.getInstance().init();
    }

    @Override
    public void preload() {
    }

    /**
     * Empty: this module needs only init, pause and resume.
     */
    @Override
    public void onActivityCreate(Activity activity) {
    }

    @Override
    public void onApplicationCreate(Application application) {
    }

    @Override
    public void onActivityDestroy(Activity activity) {
    }

    @Override
    public void onActivityPause(Activity activity) {
        EventTracker.getInstance().onActivityPause(activity);
    }

    @Override
    public void onActivityResume(Activity activity) {
        EventTracker.getInstance().onActivityResume(activity);
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void attachBaseContext(Application application, Context base) {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
