/*
 * Facade singleton that starts the key-behavior controller, report manager and report helper in
 * that order. It forwards reporter registration and tracked events to KeyBehaviorController.
 */
package com.brilavan.track.manager;

import com.brilavan.track.keybehavior.KeyBehaviorController;
import com.brilavan.track.keybehavior.ReyunReporter;
import com.brilavan.track.manager.report.ReportHelper;
import com.brilavan.track.manager.report.ReportManager;

import java.util.HashMap;

public class TrackManager2 {
    private static TrackManager2 instance;

    private TrackManager2() {
    }

    /**
     * Created lazily on the first call; later calls return the same instance.
     */
    public static TrackManager2 getInstance() {
        if(instance==null){
            instance = new TrackManager2();
        }
        return instance;
    }

    public void init() {
        // A throwable from any init call is printed and swallowed, so the init calls after it are
        // skipped.
        try {
            KeyBehaviorController.getInstance().init();
            ReportManager.getInstance().init();
            ReportHelper.getInstance().init();
        }catch (Throwable t){
            t.printStackTrace();
        }
    }

    public void report(ReyunReporter reporter){
        KeyBehaviorController.getInstance().setReporter(reporter);
    }

    public void track(String eventName, HashMap<String,String> data){
        KeyBehaviorController.getInstance().onTrackEvent(eventName, data);
    }
}
