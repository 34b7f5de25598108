/*
 * Runnable posted by UpdateDialog.scheduleDialog that shows the update prompt. When not immediate
 * it only posts a DelayedShowRunnable, which reschedules the same info as immediate. That makes
 * the prompt appear about 4 s after checkUpdate (1 s + 2 s + 1 s) instead of 1 s. When immediate
 * it reads the numeric flag from owner.info and stops on 0. It then uses showDialog if the app has
 * an update_style layout, or else a built-in dialog whose buttons get this package's listener
 * classes, each holding this task for owner, activity and info.
 */
package com.brilavan.core.kinetic.update;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brilavan.core.common.display.DensityUtils;
import com.brilavan.core.common.utils.MainThreadPoster;
import com.brilavan.core.common.utils.SpUtils;
import com.brilavan.core.kinetic.R;
import com.brilavan.core.kinetic.jni.UmengNative;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

class UpdateShowTask implements Runnable {
    final UpdateDialog owner;
    /**
     * False defers the showing by one reschedule. True shows now.
     */
    final boolean immediate;
    final Activity activity;
    final UpdateInfo info;
    UpdateShowTask(UpdateDialog owner, boolean immediate, Activity activity, UpdateInfo info){
        this.owner = owner;
        this.immediate = immediate;
        this.activity = activity;
        this.info = info;
    }
    @Override
    public void run() {
        if(immediate){
            // flag and tips come from owner.info, the latest scheduled info, while button state
            // uses this task's info. They are the same object unless scheduleDialog ran again in
            // between.
            if (owner.info != null) {
                if (owner.info.getFlag() == null) {
                    return;
                }
                // Must be a decimal string, because Integer.parseInt throws NumberFormatException
                // otherwise. 0 means no prompt.
                int flag = Integer.parseInt(owner.info.getFlag());
                if (flag == 0) {
                    return;
                }
                // getIdentifier returns 0 when the app defines no update_style layout, which
                // selects the built-in dialog.
                int layoutId = activity.getResources().getIdentifier("update_style", "layout", activity.getPackageName());
                if (layoutId > 0) {
                    owner.showDialog(activity, layoutId, info, flag);
                } else {
                    LinearLayout contentView = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.dialog_vigame_update, null);
                    ImageView updateIV = contentView.findViewById(R.id.img_appIcon);
                    TextView titleTV = contentView.findViewById(R.id.tv_tittle);
                    TextView descTV = contentView.findViewById(R.id.tv_desc);
                    TextView leftBtn = contentView.findViewById(R.id.tv_left_btn);
                    TextView rightBtn = contentView.findViewById(R.id.tv_right_btn);
                    ProgressBar progressBar = contentView.findViewById(R.id.tv_bar);
                    final Dialog dialog = new Dialog(activity, R.style.dialogStyle);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setCancelable(false);
                    // 300 dp, cut to 90% of the screen width when wider. Example: 900 px on a 720
                    // px screen gives 720 * 9 / 10 = 648 px.
                    int width = DensityUtils.dp2px(activity, 300.0F);
                    if (dialog.getWindow() != null) {
                        DisplayMetrics outMetrics = new DisplayMetrics();
                        WindowManager wm = dialog.getWindow().getWindowManager();
                        Display defaultDisplay = wm.getDefaultDisplay();
                        defaultDisplay.getMetrics(outMetrics);
                        int widthPixels = outMetrics.widthPixels;
                        if (width > widthPixels) {
                            width = widthPixels * 9 / 10;
                        }
                    }
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER;
                    dialog.setContentView(contentView, params);
                    updateIV.setImageDrawable(activity.getPackageManager().getApplicationIcon(activity.getApplicationInfo()));
                    titleTV.setText("检测到新版本");
                    descTV.setMovementMethod(ScrollingMovementMethod.getInstance());
                    descTV.setText(owner.info.getTips());
                    // flag 1: the left button installs or downloads in the dialog, and the right
                    // one exits the app. flag 2: the left button closes the dialog and continues
                    // with a notification, and the right one only closes it.
                    if (flag == 1) {
                        // Same three-way state as in UpdateDialog. An existing stored file means
                        // install, with its path in the tag. A download that reported progress
                        // means downloading. Otherwise the label reads update.
                        String url = SpUtils.getString("apk", info.getDownloadUrl(), "");
                        if (!TextUtils.isEmpty(url) && new File(url).exists()) {
                            info.setForceUpdate(true);
                           leftBtn.setText("安装");
                            leftBtn.setTag(url);
                            progressBar.setProgress(100);
                        } else if (info.isHideDialog()) {
                            info.setForceUpdate(false);
                            leftBtn.setText("下载中...");
                        } else {
                            info.setForceUpdate(false);
                            leftBtn.setText("更新");
                        }
                       leftBtn.setOnClickListener(new ApkActionClickListener(this,leftBtn,titleTV,progressBar, flag));
                       rightBtn.setText("退出");
                       rightBtn.setOnClickListener(new ExitClickListener(this, flag));
                    } else if (flag == 2) {
                        String url = SpUtils.getString("apk", info.getDownloadUrl(), "");
                        if (!TextUtils.isEmpty(url) && new File(url).exists()) {
                            progressBar.setProgress(100);
                            leftBtn.setText("安装");
                            info.setForceUpdate(true);
                            leftBtn.setTag(url);
                        } else {
                            if (info.isHideDialog()) {
                                leftBtn.setText("下载中...");
                            } else {
                                leftBtn.setText("更新");
                            }
                            info.setForceUpdate(false);
                        }
                        leftBtn.setOnClickListener(new DismissActionClickListener(this, dialog,leftBtn, progressBar, flag));
                        rightBtn.setText("以后再说");
                        rightBtn.setOnClickListener(new LaterClickListener(this, flag, dialog));
                    } else {
                        // Other flag values show nothing and report no pop event.
                        return;
                    }
                    Map<String, Object> params1 = new HashMap<>();
                    params1.put("flag", flag);
                    UmengNative.event("sdk_update_dialog_pop", params1);
                    dialog.show();
                }
            }
        }else{
            // Waits 2 s, then DelayedShowRunnable reschedules the info as immediate.
            MainThreadPoster.postDelayed(new DelayedShowRunnable(this), 2000L);
        }
    }
}
