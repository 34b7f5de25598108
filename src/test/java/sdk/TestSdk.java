package sdk;

import com.brilavan.core.kinetic.adconfig.VigameConfig;
import com.brilavan.core.kinetic.manager.LauncherActivity;

import local.server.LocalServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the SDK as the host does (the manifest's Application, then the launcher Activity), with
 * the local server stand-in up. The SDK keeps process-wide state and each test class runs in a
 * JVM of its own: the first start of a class boots it, later tests of the class share it.
 */
public final class TestSdk {
    private static LocalServer server;
    private static LauncherActivity activity;
    /** The launcher activity's controller, to drive its lifecycle. */
    public static ActivityController<LauncherActivity> controller;

    public static LocalServer server() throws Exception {
        if (server == null) {
            String hostUrl = VigameConfig.getInstance().getConfigValue("HostUrl");
            server = LocalServer.start(Integer.parseInt(hostUrl.replaceAll(".*127\\.0\\.0\\.1:(\\d+).*", "$1")));
        }
        return server;
    }

    public static LauncherActivity start() throws Exception {
        // The server is listening before the launcher activity starts, and is never restarted for
        // the class.
        server();
        if (activity == null) {
            // setup() takes the activity through create, start and resume, as a launch would.
            controller = Robolectric.buildActivity(LauncherActivity.class).setup();
            activity = controller.get();
            // Lets the start-up work that was posted to the main looper run.
            idle(300);
        }
        return activity;
    }

    /** Runs the main looper while background work goes on, for about ms milliseconds. */
    public static void idle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        // A do-while runs the looper at least once, even when ms is zero or negative.
        do {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        // Runs whatever background work posted during the last sleep.
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until the condition holds or ms milliseconds have passed. */
    public static boolean await(java.util.function.BooleanSupplier condition, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // The condition is read again after this last pass, so work that ran in the pass still
        // counts.
        ShadowLooper.idleMainLooper();
        return condition.getAsBoolean();
    }
}
