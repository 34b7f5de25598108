package com.brilavan.core.kinetic.manager;

import android.app.Application;
import android.content.Context;

/**
 * The host's Application: hands its start to LifecycleDispatcher.
 */
public class SdkApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // After super, so the base context is attached before the SDK uses this application.
        LifecycleDispatcher.attachBaseContext(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // After super.onCreate, so the Application has finished its own create when the SDK
        // starts.
        LifecycleDispatcher.onApplicationCreate(this);
    }
}
