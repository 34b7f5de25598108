/*
 * Handles a click on the action button of the built-in flag-1 update dialog. By the info's
 * downType it adds no step, opens the app store, or opens the download URL in a browser. Unless a
 * jump succeeds, it passes the button, title, progress bar and stored path to
 * UpdateDialog.refreshDialogViews, which installs the APK or starts a download.
 */
package com.brilavan.core.kinetic.update;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brilavan.core.common.utils.Logger;
import com.brilavan.core.common.utils.SpUtils;
import com.brilavan.core.kinetic.common.param.Utils;

class ApkActionClickListener implements View.OnClickListener {
    final UpdateShowTask task;
    final TextView button;
    final TextView titleView;
    final ProgressBar progressBar;
    final int flag;
    ApkActionClickListener(UpdateShowTask task, TextView button, TextView titleView, ProgressBar progressBar, int flag){
        this.task = task;
        this.button = button;
        this.titleView = titleView;
        this.progressBar = progressBar;
        this.flag = flag;
    }

@Override
    public void onClick(View v) {
        // Path stored under the download URL key. refreshDialogViews installs it only while that
        // file still exists.
        String url = SpUtils.getString("apk", task.info.getDownloadUrl(), "");
        if (task.info.getDownType() == 0) {//不跳转操作

        } else if (task.info.getDownType() == 1) {//跳到应用商店
            Logger.d("UpdateManager", "--跳转应用商店更新--");
            String appPkg = task.activity.getPackageName();
            Utils.setContext(task.activity);
            // A successful jump ends the click. A failed one falls through to the in-app install
            // or download.
            if (!Utils.jumpToAppStore(appPkg)) {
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
        //更新实体状态，刷新 view
        task.owner.refreshDialogViews(task.activity, url, task.info, button, titleView, progressBar, flag);
    }
}
