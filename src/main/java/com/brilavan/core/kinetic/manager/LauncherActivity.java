package com.brilavan.core.kinetic.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brilavan.core.kinetic.adconfig.VigameConfig;
import com.qq.e.base.IBase;
import com.qq.e.base.IInApp;
import com.qq.e.base.IStart;

/**
 * The host's launcher Activity: starts the SDK with init2 and hands on what lifecycle
 * callbacks can't deliver (activity results, new intents).
 */
public class LauncherActivity extends Activity implements IBase, IStart, IInApp {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Stage 2 is reported before the SDK starts, stage 3 once super.onCreate has returned.
        EventReporter.reportStage(2);
        // Before super.onCreate, so that this activity's create already reaches the SDK.
        DbConfig config = new DbConfig.DbConfigBuilder().useDefaults()
                .setDebug("true".equals(VigameConfig.getInstance().getConfigValue("Debug"))).applyDebug().build();
        // Debug, and with it logging, is on only when the Debug setting is exactly "true"; any
        // other or missing value leaves both off.
        LifecycleDispatcher.init2(this, config);
        super.onCreate(savedInstanceState);
        EventReporter.reportStage(3);
    }

    /**
     * Activity results and new intents reach the SDK only through these two overrides.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The platform handles the result first; the SDK then gets it together with this activity.
        super.onActivityResult(requestCode, resultCode, data);
        LifecycleDispatcher.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LifecycleDispatcher.onNewIntent(this, intent);
    }
}
