/*
 * Handles the exit button of the built-in flag-1 dialog. It reports a cancel event, cancels any
 * download for the info's URL, then finishes the activity and ends the process.
 */
package com.brilavan.core.kinetic.update;

import android.view.View;

import com.brilavan.core.kinetic.jni.UmengNative;

import java.util.HashMap;
import java.util.Map;

class ExitClickListener implements View.OnClickListener {
    final UpdateShowTask task;
    final int flag;
    ExitClickListener(UpdateShowTask task, int flag){
        this.task = task;
        this.flag = flag;
    }

    @Override
    public void onClick(View v) {
        // hideDialog turns true once a download has reported progress, which selects the
        // process-cancel event over the dialog-cancel one.
        if (task.info.isHideDialog()) {
            Map<String, Object> params = new HashMap<>();
            params.put("flag", flag);
            UmengNative.event("sdk_update_process_cancle", params);
        } else {
            Map<String, Object> params = new HashMap<>();
            params.put("flag", flag);
            UmengNative.event("sdk_update_dialog_click_cancle", params);
        }
        if (task.owner.downloader != null) {
            task.owner.downloader.cancel(task.info.getDownloadUrl());
        }
        task.activity.finish();
        System.exit(0);
    }
}
