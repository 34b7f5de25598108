package com.brilavan.core.kinetic.manager;

import com.brilavan.core.common.module.ServiceRegistry;
import com.brilavan.core.kinetic.jni.CoreNative;
import com.brilavan.core.kinetic.jni.UmengNative;

import local.server.LocalServer;
import sdk.TestSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The README's start command: boots the manifest's Application and the launcher Activity under
 * Robolectric, with the local server stand-in up, and prints what the SDK did.
 */
@RunWith(RobolectricTestRunner.class)
public class StartSdk {

    @Test
    public void start() throws Exception {
        // Log output goes to stdout, so the SDK's own logs appear alongside the lines printed
        // below.
        ShadowLog.stream = System.out;
        LocalServer server = TestSdk.server();
        try {
            TestSdk.start();
            // Idling 2 s lets background requests and posted tasks finish before the summary is
            // printed.
            TestSdk.idle(2000);
            System.out.println("== modules: base=" + ServiceRegistry.baseModule + " main=" + ServiceRegistry.mainModule
                    + " result=" + ServiceRegistry.resultModule + " intent=" + ServiceRegistry.intentModule
                    + " late=" + ServiceRegistry.lateModule);
            System.out.println("== native core: inited=" + CoreNative.inited + " active=" + CoreNative.active
                    + " calls=" + CoreNative.calls);
            for (UmengNative.Event event : UmengNative.events) {
                System.out.println("== event " + event.id + " " + event.params);
            }
            for (LocalServer.Request request : server.received) {
                System.out.println("== server got " + request.method + " " + request.path);
            }
        } finally {
            // Stopped in finally, so a failed start does not leave the server running.
            server.stop();
        }
    }
}
