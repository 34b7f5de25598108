/*
 * Handles the action button of the built-in flag-2 dialog. It closes the dialog, then opens the
 * app store or a browser by downType. When no jump happened (downType 0 or a failed jump), it
 * calls UpdateDialog.refreshButton, which installs the stored APK or enqueues a download that
 * shows a notification.
 */
package com.brilavan.core.kinetic.update;

import android.app.Dialog;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brilavan.core.common.utils.Logger;
import com.brilavan.core.common.utils.SpUtils;
import com.brilavan.core.kinetic.common.param.Utils;

class DismissActionClickListener implements View.OnClickListener {
    final UpdateShowTask task;
    final Dialog  dialog;
    final TextView button;
    final ProgressBar progressBar;
    final int flag;
    DismissActionClickListener(UpdateShowTask task, Dialog dialog, TextView button, ProgressBar progressBar, int flag){
        this.task = task;
        this.dialog = dialog;
        this.button = button;
        this.progressBar = progressBar;
        this.flag = flag;
    }

    @Override
    public void onClick(View v) {
        // Dismissed before anything else, so the dialog closes even when a jump succeeds or
        // downType is unknown.
        dialog.dismiss();
        String url = SpUtils.getString("apk", task.info.getDownloadUrl(), "");
        if (task.info.getDownType() == 0) {//不跳转操作

        } else if (task.info.getDownType() == 1) {//跳到应用商店
            Logger.d("UpdateManager", "--跳转应用商店更新--");
            Utils.setContext(task.activity);
            if (!Utils.jumpToAppStore(task.activity.getPackageName())) {
                //下载apk
            } else {
                return;
            }
        } else if (task.info.getDownType() == 2) {//跳到浏览器
            Logger.d("UpdateManager", "--跳转浏览器更新--");
            if (!Utils.jumpToWeb(task.info.getDownloadUrl())) {
                //下载apk
            } else {
                return;
            }
        } else {
            return;
        }
        // The dialog is already gone, so refreshButton's label changes only touch detached views.
        task.owner.refreshButton(task.activity, url, task.info, button, progressBar, flag);
    }
}
