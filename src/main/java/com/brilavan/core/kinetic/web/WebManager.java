package com.brilavan.core.kinetic.web;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.brilavan.core.common.utils.Logger;
import com.brilavan.core.kinetic.manager.CoreManager;

import java.util.HashMap;

/**
 * Opens web pages (agreements, feedback, notices, rankings) in a WebDialog over the current
 * activity and closes them again by URL.
 */
public class WebManager {
    private static WebManager instance;

    private final HashMap<String, WebDialog> pages = new HashMap<>();

    /**
     * pages is only read and changed inside runOnUiThread runnables.
     */
    public static WebManager getInstance() {
        if (instance == null) {
            instance = new WebManager();
        }
        return instance;
    }

    /**
     * A context that is not an activity (the Application) shows the page over CoreManager's
     * current activity; tag only names the page in the log.
     */
    public void openWebPage(Context context, final String url, final String title, String tag) {
        final Activity activity = context instanceof Activity ? (Activity) context : CoreManager.instance().getActivity();
        Logger.d("WebManager", "open " + tag + " " + url);
        // With no activity to show over, the page is not opened; the attempt is still logged.
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final WebDialog dialog = new WebDialog(activity, url, title);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        // Opening the same URL again replaces the map entry; this check keeps an
                        // older dialog's dismiss from removing the newer one.
                        if (pages.get(url) == dialog) {
                            pages.remove(url);
                        }
                    }
                });
                pages.put(url, dialog);
                dialog.show();
            }
        });
    }

    /**
     * activity only supplies the UI thread; the dialog is found by URL, whatever activity it was
     * opened over.
     */
    public void close(Activity activity, final String url) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Removed before dismiss, so the dismiss listener finds nothing left to remove; an
                // unknown URL does nothing.
                WebDialog dialog = pages.remove(url);
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }
}
