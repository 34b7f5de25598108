package com.brilavan.core.kinetic.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;

import com.brilavan.core.common.module.ModuleManager;
import com.brilavan.core.common.module.service.ServiceJ;
import com.brilavan.core.common.utils.SpUtils;
import com.brilavan.core.kinetic.jni.CoreNative;
import com.brilavan.core.kinetic.jni.UmengNative;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import sdk.TestSdk;

/**
 * The start as the host runs it: Application, modules, init2, native core, activity lifecycle and
 * the start-up stage events.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreStartTest {

    /**
     * Ids in the order they were reported, so indexOf gives the order of the stages.
     */
    private static List<String> eventIds() {
        List<String> ids = new ArrayList<>();
        for (UmengNative.Event event : UmengNative.events) {
            ids.add(event.id);
        }
        return ids;
    }

    @Test
    public void startReachesCoreNativeAndActivityLifecycle() throws Exception {
        LauncherActivity activity = TestSdk.start();
        CoreManager core = CoreManager.instance();
        assertTrue(core.isSdkInited());
        assertTrue(CoreNative.inited && UmengNative.inited);
        assertEquals("vigame", com.brilavan.core.kinetic.jni.NativeInit.library);
        assertSame(activity, core.getActivity());
        // The router's module registered the SDK's modules.
        assertNotNull(com.brilavan.core.common.module.ServiceRegistry.lateModule);
        // The activity count is 1 while the activity is resumed and 0 after pause.
        assertEquals(1, CoreNative.active);
        // The IStart activity started the net MM config: the MM config came back.
        assertTrue(TestSdk.await(() -> core.getMmConfig() != null, 2000));
        TestSdk.controller.pause();
        assertEquals(0, CoreNative.active);
        TestSdk.controller.resume();
        assertEquals(1, CoreNative.active);
        assertNotNull(com.brilavan.core.common.module.ServiceRegistry.intentModule);
        // Activities named in wb/actwhitelist.json are skipped.
        android.app.Activity auth = org.robolectric.Robolectric
                .buildActivity(brilavan.pay.common.dialog.HuaweiAuthDialogActivity.class).get();
        // Resuming an activity listed in the whitelist must leave the default activity unchanged.
        LifecycleDispatcher.onActivityResumed2(auth);
        assertSame(activity, core.getDefaultActivity());
    }

    @Test
    public void stageEventsAreReportedOnceInOrder() throws Exception {
        TestSdk.start();
        List<String> ids = eventIds();
        // sdk_application_create must be the very first event.
        assertEquals(0, ids.indexOf("sdk_application_create"));
        assertTrue(ids.indexOf("app_start_show") < ids.indexOf("sdk_start_activity_create"));
        assertTrue(ids.indexOf("sdk_start_activity_create") < ids.indexOf("sdk_launch_activity"));
        assertTrue(ids.contains("sdk_start_activity_first"));
        UmengNative.Event launch = UmengNative.events.get(ids.indexOf("sdk_launch_activity"));
        assertNotNull(launch.params.get("cpu"));
        // times must be a whole multiple of 100.
        assertEquals(0, Long.parseLong((String) launch.params.get("times")) % 100);
        // Stages only move forward: a repeated or lower stage sends nothing.
        int count = UmengNative.events.size();
        EventReporter.reportStage(2);
        EventReporter.reportStage(3);
        assertEquals(count, UmengNative.events.size());
        // A plain event is not held back by the stage rule. It is appended right after the
        // existing events.
        EventReporter.reportEvent("custom_event", "v");
        assertEquals("custom_event", UmengNative.events.get(count).id);
    }

    @Test
    public void staleModuleCacheWithoutARouterFileDoesNotLoopAndTheRouterRegistersAgain() throws Exception {
        LauncherActivity activity = TestSdk.start();
        // The cache names a module class that does not exist.
        SpUtils.put("servicesImplTableCache", new HashSet<>(Collections.singleton("com.example.GoneModule")));
        // An AssetManager built by its constructor holds no assets, so the router file cannot be
        // found through this context.
        Context noRouter = new ContextWrapper(activity.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return ReflectionHelpers.callConstructor(AssetManager.class);
            }
        };
        ModuleManager.INSTANCE.init(noRouter);
        // With a stale cache and no router file, init must return without looping and register
        // nothing for ServiceJ.
        assertNull(ModuleManager.INSTANCE.get(ServiceJ.class));
        // Init through the real application finds the router file again and registers ServiceJ.
        ModuleManager.INSTANCE.init(activity.getApplication());
        assertNotNull(ModuleManager.INSTANCE.get(ServiceJ.class));
    }
}
