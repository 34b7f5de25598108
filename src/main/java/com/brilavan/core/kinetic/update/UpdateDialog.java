/*
 * Decides whether to show an in-app update prompt and drives the install or download that follows.
 * checkUpdate builds an UpdateInfo from the given map, cancels leftover WorkManager work and
 * schedules an UpdateShowTask. That task either calls showDialog with an update_style layout from
 * the app's resources, or builds a fallback dialog whose listeners call back into
 * refreshDialogViews or refreshButton. Each path installs the APK stored under the download URL
 * when that file exists, or else opens the app store, a browser, or a download through
 * DownloadManager. The fields info and downloader are shared with the task and listener classes.
 */
package com.brilavan.core.kinetic.update;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.work.WorkManager;

import com.brilavan.core.common.base.SingletonBase;
import com.brilavan.core.common.download.DownloadManager;
import com.brilavan.core.common.download.DownloadStatus;
import com.brilavan.core.common.display.DensityUtils;
import com.brilavan.core.common.utils.ApkUtils;
import com.brilavan.core.common.utils.Logger;
import com.brilavan.core.common.utils.MainThreadPoster;
import com.brilavan.core.common.utils.SpUtils;
import com.brilavan.core.kinetic.R;
import com.brilavan.core.kinetic.common.param.Utils;
import com.brilavan.core.kinetic.jni.UmengNative;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UpdateDialog extends SingletonBase {

    /**
     * Assigned by every method that enqueues a download and null until the first one, which is why
     * the cancel handlers check it before calling cancel.
     */
    DownloadManager downloader;
    /**
     * Last info passed to scheduleDialog. UpdateShowTask reads its flag and tips when it runs.
     */
    UpdateInfo info;
    public static UpdateDialog sharedInstance() {
        return UpdateDialog.getInstance(UpdateDialog.class);
    }

    /**
     * Entry point. show becomes the task's immediate flag: true shows the prompt after about 1 s,
     * false after about 4 s (see UpdateShowTask).
     */
    public void checkUpdate(HashMap<String, String> jsonObject, Activity activity, boolean show) {
        UpdateInfo info = new UpdateInfo(jsonObject);
        // A download id kept from an earlier run names the WorkManager tag to cancel. It is then
        // cleared, so the cancel happens only once per stored id.
        String downloadId = SpUtils.getString("prefix_download", "downloadId", "");
        if (!TextUtils.isEmpty(downloadId)) {
            WorkManager.getInstance(activity).cancelAllWorkByTag(downloadId);
            SpUtils.putString("prefix_download", "downloadId", "");
        }
        // Without a flag or a download URL there is nothing to offer, but the leftover work above
        // has already been cancelled.
        if (TextUtils.isEmpty(info.getFlag()) || TextUtils.isEmpty(info.getDownloadUrl())) {
            return;
        }
        Logger.d("UpdateManager", "downType->" + info.getDownType());
        scheduleDialog(activity, info, show);
    }

    /**
     * info is stored before posting so the task, run one second later via MainThreadPoster, finds
     * it as owner.info. A second call within that second replaces it for the earlier task too.
     */
    final void scheduleDialog(final Activity activity, UpdateInfo info, boolean show) {
        this.info = info;
        MainThreadPoster.postDelayed(new UpdateShowTask(this, show, activity, info), 1000L);
    }


    /**
     * Builds and shows the dialog from the custom layout resId, finding its views by name in the
     * app package. flag 1 keeps the download inside the dialog, and its cancel button ends the
     * app. flag 2 closes the dialog and downloads with a notification, and its second button only
     * closes it.
     */
    final void showDialog(Activity activity, int resId, UpdateInfo info, int flag) {
        RelativeLayout root = (RelativeLayout) LayoutInflater.from(activity).inflate(resId, null);
        int contentId = activity.getResources().getIdentifier("update_style_content", "id", activity.getPackageName());
        LinearLayout contentLayout = (LinearLayout) root.findViewById(contentId);
        int titleId = activity.getResources().getIdentifier("update_style_title", "id", activity.getPackageName());
        ImageView titleImg = (ImageView) root.findViewById(titleId);
        // Title height for portrait. Landscape derives its own from the dialog width.
        int titleHead = DensityUtils.dp2px(activity, 60.0F);
        final Dialog dialog = new Dialog(activity, R.style.dialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so the back key cannot close it. Only the button handlers dismiss it.
        dialog.setCancelable(false);
        if (dialog.getWindow() != null) {
            DisplayMetrics outMetrics = new DisplayMetrics();
            WindowManager wm = dialog.getWindow().getWindowManager();
            Display defaultDisplay = wm.getDefaultDisplay();
            defaultDisplay.getMetrics(outMetrics);
            final int widthPixels = outMetrics.widthPixels;
            final int heightPixels = outMetrics.heightPixels;
            // Base panel size of 300 dp, converted by DensityUtils.dp2px and used by both
            // orientations.
            final int width = DensityUtils.dp2px(activity, 300.0F);
            Logger.d("UpdateManager", "divide width->"+width+",widthPixels->"+widthPixels+",heightPixels->"+heightPixels);
            final int th;
            // Landscape. th is a fifth of width, and the panel side is capped at the screen
            // height. Example: width 900 px on a 1600x720 screen gives th = 180. The integer
            // division happens before ceil, so 901 also gives 180. w = 720, so the content is 720
            // x 540 with a -180 bottom margin.
            if (widthPixels > heightPixels) {//横屏
                th = (int) Math.ceil((float) (width / 5));
                int w = width > heightPixels ? heightPixels : width;
                RelativeLayout.LayoutParams cparam = new RelativeLayout.LayoutParams(w, w - th);
                cparam.bottomMargin = th * -1;
                cparam.addRule(RelativeLayout.CENTER_IN_PARENT);
                contentLayout.setLayoutParams(cparam);
                Logger.d("UpdateManager", "width->" + w);
                Logger.d("UpdateManager", "th->" + th);
                int leftR = DensityUtils.dp2px(activity, 40.0F);
                // The title image is w minus 40 dp on each side and th tall. Its negative bottom
                // margin makes it overlap the top of the content.
                RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(w - leftR * 2, th);
                titleLayoutParams.bottomMargin = DensityUtils.dp2px(activity, -26.0F);
                titleLayoutParams.addRule(RelativeLayout.ABOVE, contentId);
                titleLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                titleImg.setLayoutParams(titleLayoutParams);
            } else {
                // Portrait. The content spans the width minus 20 dp margins and is 300 dp tall.
                // The title is 60 dp tall, inset 60 dp per side, and overlaps the content by 22
                // dp.
                th = titleHead;
                int l = DensityUtils.dp2px(activity, 20.0F);
                RelativeLayout.LayoutParams cparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, width);
                cparam.rightMargin = l;
                cparam.leftMargin = l;
                cparam.addRule(RelativeLayout.CENTER_IN_PARENT);
                contentLayout.setLayoutParams(cparam);
                int leftR = DensityUtils.dp2px(activity, 60.0F);
                RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, th);
                titleLayoutParams.rightMargin = leftR;
                titleLayoutParams.leftMargin = leftR;
                titleLayoutParams.bottomMargin = DensityUtils.dp2px(activity, -22.0F);
                titleLayoutParams.addRule(RelativeLayout.ABOVE, contentId);
                titleLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                titleImg.setLayoutParams(titleLayoutParams);
            }
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        dialog.setContentView(root, params);
        int descId = activity.getResources().getIdentifier("update_style_txt", "id", activity.getPackageName());
        TextView descView = root.findViewById(descId);
        descView.setMovementMethod(ScrollingMovementMethod.getInstance());
        // Tips are treated as HTML with semicolons as line breaks. For example, "Fix A;Fix B"
        // becomes "Fix A<br>Fix B", shown as two left-aligned lines, while text with no semicolon
        // is centered. Empty tips leave the layout's own text.
        String content = info.getTips();
        if (!TextUtils.isEmpty(content)) {
            if(content.contains(";")){
                descView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                content = content.replaceAll(";","<br>");
            }else{
                descView.setGravity(Gravity.CENTER);
            }
            descView.setText(Html.fromHtml(content));
        }
        int progressId = activity.getResources().getIdentifier("update_style_progress", "id", activity.getPackageName());
        ProgressBar progressBar = root.findViewById(progressId);
        int hitId = activity.getResources().getIdentifier("update_style_progress_hit", "id", activity.getPackageName());
        TextView progressHit = root.findViewById(hitId);
        int updateId = activity.getResources().getIdentifier("update_style_btn_down", "id", activity.getPackageName());
        ImageView updateBtn = root.findViewById(updateId);
        int cancelId = activity.getResources().getIdentifier("update_style_btn_cancel", "id", activity.getPackageName());
        ImageView cancelBtn = root.findViewById(cancelId);

        // Initial button state. If the stored path's file still exists, the APK is treated as
        // downloaded: forceUpdate is set and the path goes in the tag for installing. Otherwise
        // hideDialog, set once a download reported progress, picks the downloading image over the
        // download image.
        String url = SpUtils.getString("apk", info.getDownloadUrl(), "");
        if (!TextUtils.isEmpty(url) && new File(url).exists()) {
            progressBar.setProgress(100);
            info.setForceUpdate(true);
            updateBtn.setImageResource(activity.getResources().getIdentifier("update_style_btn_install", "drawable", activity.getPackageName()));
            updateBtn.setTag(url);
        } else if (info.isHideDialog()) {
            info.setForceUpdate(false);
            updateBtn.setImageResource(activity.getResources().getIdentifier("update_style_btn_downing", "drawable", activity.getPackageName()));
        } else {
            info.setForceUpdate(false);
            updateBtn.setImageResource(activity.getResources().getIdentifier("update_style_btn_down", "drawable", activity.getPackageName()));
        }
        // flag 1 keeps the progress bar visible and runs the download in place.
        if (flag == 1) {
            progressBar.setVisibility(View.VISIBLE);
            updateBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Fade-in is press feedback only.
                    ObjectAnimator.ofFloat(v, View.ALPHA, 0f, 1f).setDuration(300L).start();
                    progressHit.setVisibility(View.GONE);
                    // State is read again on each click, since the stored file may have appeared
                    // or vanished since the dialog opened.
                    String url = SpUtils.getString("apk", info.getDownloadUrl(), "");
                    if (!TextUtils.isEmpty(url) && new File(url).exists()) {
                        info.setForceUpdate(true);
                        progressBar.setProgress(100);
                        updateBtn.setImageResource(activity.getResources().getIdentifier("update_style_btn_install", "drawable", activity.getPackageName()));
                        updateBtn.setTag(url);
                    } else if (info.isHideDialog()) {
                        info.setForceUpdate(false);
                        updateBtn.setImageResource(activity.getResources().getIdentifier("update_style_btn_downing", "drawable", activity.getPackageName()));
                    } else {
                        Map<String, Object> eventParams = new HashMap<>();
                        eventParams.put("flag", flag);
                        UmengNative.event("sdk_update_dialog_click_update", eventParams);
                        info.setForceUpdate(false);
                        updateBtn.setImageResource(activity.getResources().getIdentifier("update_style_btn_down", "drawable", activity.getPackageName()));
                    }
                    // Install when forceUpdate is set, or when a download in this dialog reached
                    // 100 and its listener stored the file path in the tag. Example: progress
                    // callbacks end at 100, the status-2 callback sets the tag, and the next click
                    // installs that file.
                    if ((progressBar.getProgress() == 100 && downloader != null && updateBtn.getTag() != null) || info.isForceUpdate()) {
                        Map<String, Object> eventParams = new HashMap<>();
                        eventParams.put("flag", flag);
                        UmengNative.event("sdk_update_dialog_click_install", eventParams);
                        ApkUtils.installApk(activity, new File((String) updateBtn.getTag()));
                    } else {
                        // downType 0 downloads directly. Types 1 and 2 download only when the
                        // app-store or browser jump reports failure. Other values make the click
                        // do nothing beyond the state refresh.
                        if(info.getDownType() == 0){//不跳转操作
                            //下载apk
                            startDownload(activity,updateBtn,progressBar,progressHit,info,flag);
                        }else if(info.getDownType() == 1){//跳到应用商店
                            Logger.d("UpdateManager","--跳转应用商店更新--");
                            Utils.setContext(activity);
                            if(!Utils.jumpToAppStore(activity.getPackageName())){
                                //下载apk
                                startDownload(activity,updateBtn,progressBar,progressHit,info,flag);
                            }
                        }else if(info.getDownType() == 2){//跳到浏览器
                            Logger.d("UpdateManager","--跳转浏览器更新--");
                            if(!Utils.jumpToWeb(info.getDownloadUrl())){
                                //下载apk
                                startDownload(activity,updateBtn,progressBar,progressHit,info,flag);
                            }
                        }
                    }
                }
            });
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ObjectAnimator.ofFloat(v, View.ALPHA, 0f, 1f).setDuration(300L).start();
                    if (info.isHideDialog()) {
                        Map<String, Object> eventParams = new HashMap<>();
                        eventParams.put("flag", flag);
                        UmengNative.event("sdk_update_process_cancle", eventParams);
                    } else {
                        Map<String, Object> eventParams = new HashMap<>();
                        eventParams.put("flag", flag);
                        UmengNative.event("sdk_update_dialog_click_cancle", eventParams);
                    }
                    // Stops an in-flight download before System.exit ends the process.
                    if (downloader != null) {
                        downloader.cancel(info.getDownloadUrl());
                    }
                    activity.finish();
                    System.exit(0);
                }
            });
        } else if (flag == 2) {
            // flag 2 hides progress here because the download continues outside the dialog.
            progressBar.setVisibility(View.GONE);
            progressHit.setVisibility(View.GONE);
            updateBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ObjectAnimator.ofFloat(v, View.ALPHA, 0f, 1f).setDuration(300L).start();
                    String url = SpUtils.getString("apk", info.getDownloadUrl(), "");
                    if (!TextUtils.isEmpty(url) && new File(url).exists()) {
                        updateBtn.setImageResource(activity.getResources().getIdentifier("update_style_btn_install", "drawable", activity.getPackageName()));
                        progressBar.setProgress(100);
                        info.setForceUpdate(true);
                        updateBtn.setTag(url);
                    } else if (info.isHideDialog()) {
                        updateBtn.setImageResource(activity.getResources().getIdentifier("update_style_btn_downing", "drawable", activity.getPackageName()));
                        info.setForceUpdate(false);
                    } else {
                        Map<String, Object> eventParams = new HashMap<>();
                        eventParams.put("flag", flag);
                        UmengNative.event("sdk_update_dialog_click_update", eventParams);
                        updateBtn.setImageResource(activity.getResources().getIdentifier("update_style_btn_down", "drawable", activity.getPackageName()));
                        info.setForceUpdate(false);
                    }
                    if (info != null) {
                        // forceUpdate is true only when the stored file exists, and in that case
                        // the tag was just set to its path.
                        if(info.isForceUpdate()){
                            Map<String, Object> eventParams = new HashMap<>();
                            eventParams.put("flag", flag);
                            UmengNative.event("sdk_update_dialog_click_install", eventParams);
                            ApkUtils.installApk(activity, new File((String) updateBtn.getTag()));
                        }else{
                            // trackDownload reports through a notification, since the dialog is
                            // dismissed right after.
                            if(info.getDownType() == 0){//不跳转操作
                                trackDownload(activity,progressBar,progressHit,info,flag);
                            }else if(info.getDownType() == 1){//跳到应用商店
                                Logger.d("UpdateManager","--跳转应用商店更新--");
                                Utils.setContext(activity);
                                if(!Utils.jumpToAppStore(activity.getPackageName())){
                                    trackDownload(activity,progressBar,progressHit,info,flag);
                                }
                            }else if(info.getDownType() == 2){//跳到浏览器
                                Logger.d("UpdateManager","--跳转浏览器更新--");
                                if(!Utils.jumpToWeb(info.getDownloadUrl())){
                                    trackDownload(activity,progressBar,progressHit,info,flag);
                                }
                            }
                        }
                    }
                    // Runs in every branch, including after an install or a successful jump.
                    dialog.dismiss();
                }
            });
            // Swaps in the later image, because this button only closes the dialog.
            cancelBtn.setImageResource(activity.getResources().getIdentifier("update_style_btn_later", "drawable", activity.getPackageName()));
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ObjectAnimator.ofFloat(v, View.ALPHA, 0f, 1f).setDuration(300L).start();
                    if (info.isHideDialog()) {
                        Map<String, Object> eventParams = new HashMap<>();
                        eventParams.put("flag", flag);
                        UmengNative.event("sdk_update_process_cancle", eventParams);
                    } else {
                        Map<String, Object> eventParams = new HashMap<>();
                        eventParams.put("flag", flag);
                        UmengNative.event("sdk_update_dialog_click_cancle", eventParams);
                    }
                    if (downloader != null) {
                        downloader.cancel(info.getDownloadUrl());
                    }
                    dialog.dismiss();
                }
            });
        }
        // Reported once per showing, whatever the flag.
        Map<String, Object> eventParams = new HashMap<>();
        eventParams.put("flag", flag);
        UmengNative.event("sdk_update_dialog_pop", eventParams);
        dialog.show();
        // After show() the window is made to fill the screen, so the MATCH_PARENT root and its
        // centered panel lay out against the full display.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Download inside the flag-1 dialog. The button is locked until status 2 or 3 unlocks it. A
     * notification-free task is enqueued for the URL, its id is saved in info, and a listener
     * keeps the same views updated.
     */
    void startDownload(Activity activity,ImageView updateBtn,ProgressBar progressBar,TextView progressHit,UpdateInfo info,int flag){
        updateBtn.setClickable(false);
        updateBtn.setImageResource(activity.getResources().getIdentifier("update_style_btn_downing", "drawable", activity.getPackageName()));
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);
        if (info != null) {
            // Assigning the field here is what lets the cancel buttons stop this download.
            downloader = DownloadManager.getInstance(activity);
            DownloadManager.DownloadTask task = new DownloadManager.DownloadTask(info.getDownloadUrl());
            task.setTitle(info.getTitle());
            task.setDescription(info.getTips());
            task.setOverwrite(true);
            task.setShowNotification(false);
            long taskId = downloader.enqueue(task);
            info.setDownloadTaskId(taskId);
            downloader.setListener(taskId, new DownloadManager.DownloadListener() {
                @Override
                public void onStatusChanged(DownloadStatus status) {
                    // Status codes handled here: 0 clears any old tag so a stale path cannot be
                    // installed. 1 shows the percent. 2 stores the file path and re-enables the
                    // button. 3 shows the redown image, re-enables the button and cancels the
                    // URL's download.
                    switch (status.getCode()) {
                        case 0:
                            updateBtn.setTag(null);
                            Map<String, Object> params = new HashMap<>();
                            params.put("flag", flag);
                            UmengNative.event("sdk_update_process_start", params);
                            break;
                        case 1:
                            // Progress 0 is ignored. The first positive value sets hideDialog,
                            // which later state checks and cancel handlers read as a download
                            // under way.
                            if (status.getProgress() > 0) {
                                progressHit.setVisibility(View.VISIBLE);
                                progressHit.setText(status.getProgress() + "%");
                                progressBar.setProgress(status.getProgress());
                                info.setHideDialog(true);
                            }
                            break;
                        case 2:
                            Map<String, Object> eventParams = new HashMap<>();
                            eventParams.put("flag", flag);
                            UmengNative.event("sdk_update_process_end", eventParams);
                            updateBtn.setImageResource(activity.getResources().getIdentifier("update_style_btn_downfinish", "drawable", activity.getPackageName()));
                            updateBtn.setClickable(true);
                            // Together with a progress of 100, this tag lets the next click take
                            // the install branch.
                            updateBtn.setTag(status.getPath());
                            break;
                        case 3:
                            progressHit.setVisibility(View.VISIBLE);
                            updateBtn.setImageResource(activity.getResources().getIdentifier("update_style_btn_redown", "drawable", activity.getPackageName()));
                            updateBtn.setClickable(true);
                            downloader.cancel(info.getDownloadUrl());
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    /**
     * Counterpart of the flag-1 click for the fallback dialog's text button. It sets labels by the
     * same three-way state check, then installs the APK or starts a notification-free download
     * tracked on btnTV and progressBar. ApkActionClickListener supplies the path it just read.
     */
    void refreshDialogViews(final Activity activity, String url, final UpdateInfo info, final TextView btnTV, final TextView titleTV, final ProgressBar progressBar,final int flag) {
        if (!TextUtils.isEmpty(url) && new File(url).exists()) {
            info.setForceUpdate(true);
            btnTV.setText("安装");
            btnTV.setTag(url);
            progressBar.setProgress(100);
        } else if (info.isHideDialog()) {
            info.setForceUpdate(false);
            btnTV.setText("下载中...");
        } else {
            info.setForceUpdate(false);
            btnTV.setText("更新");
            Map<String, Object> params = new HashMap<>();
            params.put("flag", flag);
            UmengNative.event("sdk_update_dialog_click_update", params);
        }
        // Both halves of the condition imply the tag holds a path: forceUpdate is true only when
        // the tag was just set, and the other half checks the tag directly.
        if ((progressBar.getProgress() == 100 && downloader != null && btnTV.getTag() != null) || info.isForceUpdate()) {
            Map<String, Object> eventParams = new HashMap<>();
            eventParams.put("flag", flag);
            UmengNative.event("sdk_update_dialog_click_install", eventParams);
            ApkUtils.installApk(activity, new File((String) btnTV.getTag()));
        } else {
            // Title hidden and button locked until the listener's status 2 or 3 re-enables it.
            titleTV.setVisibility(View.GONE);
            btnTV.setText("下载中...");
            btnTV.setClickable(false);
            progressBar.setProgress(0);
            progressBar.setVisibility(View.VISIBLE);
            if (info != null) {
                downloader = DownloadManager.getInstance(activity);
                DownloadManager.DownloadTask task = new DownloadManager.DownloadTask(info.getDownloadUrl());
                task.setTitle(info.getTitle());
                task.setDescription(info.getTips());
                task.setOverwrite(true);
                task.setShowNotification(false);
                long taskId = downloader.enqueue(task);
                info.setDownloadTaskId(taskId);
                downloader.setListener(taskId, new DownloadManager.DownloadListener() {
                    @Override
                    public void onStatusChanged(DownloadStatus status) {
                        // Same codes as in startDownload, shown as button text instead of images.
                        switch (status.getCode()) {
                            case 0:
                                Map<String, Object> params = new HashMap<>();
                                params.put("flag", flag);
                                UmengNative.event("sdk_update_process_start", params);
                                btnTV.setTag(null);
                                break;
                            case 1:
                                if (status.getProgress() > 0) {
                                    progressBar.setProgress(status.getProgress());
                                    info.setHideDialog(true);
                                }
                                break;
                            case 2:
                                btnTV.setText("下载完成");
                                btnTV.setClickable(true);
                                btnTV.setTag(status.getPath());
                                Map<String, Object> eventParams = new HashMap<>();
                                eventParams.put("flag", flag);
                                UmengNative.event("sdk_update_process_end", eventParams);
                                break;
                            case 3:
                                btnTV.setText("下载失败");
                                btnTV.setClickable(true);
                                downloader.cancel(info.getDownloadUrl());
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        }
    }
    /**
     * Counterpart of the flag-2 click for the fallback dialog, called after
     * DismissActionClickListener closed it. It sets labels by the three-way check, then installs
     * the stored APK or enqueues a download with a notification that also carries the info's
     * clickType and notifyType.
     */
    void refreshButton(final Activity activity, String url, final UpdateInfo info, final TextView btnTV, final ProgressBar progressBar,final int flag) {
        if (!TextUtils.isEmpty(url) && new File(url).exists()) {
            progressBar.setProgress(100);
            btnTV.setText("安装");
            info.setForceUpdate(true);
            btnTV.setTag(url);
        } else if (info.isHideDialog()) {
            btnTV.setText("下载中...");
            info.setForceUpdate(false);
        } else {
            btnTV.setText("更新");
            info.setForceUpdate(false);
            Map<String, Object> params = new HashMap<>();
            params.put("flag", flag);
            UmengNative.event("sdk_update_dialog_click_update", params);
        }
        if (info != null) {
            if (!info.isForceUpdate()) {
                DownloadManager.DownloadTask task = new DownloadManager.DownloadTask(info.getDownloadUrl());
                task.setOverwrite(true);
                task.setShowNotification(true);
                task.setClickType(info.getClickType());
                task.setNotifyType(info.getNotifyType());
                task.setDescription(info.getTips());
                task.setTitle(info.getTitle());
                downloader = DownloadManager.getInstance(activity);
                long taskId = downloader.enqueue(task);
                info.setDownloadTaskId(taskId);
                // This listener only reports events, updates progressBar and sets hideDialog. No
                // button text or tag changes, and status 3 is not handled.
                downloader.setListener(taskId, new DownloadManager.DownloadListener() {
                    @Override
                    public void onStatusChanged(DownloadStatus status) {
                        switch (status.getCode()) {
                            case 0:
                                Map<String, Object> params = new HashMap<>();
                                params.put("flag", flag);
                                UmengNative.event("sdk_update_process_start", params);
                                break;
                            case 1:
                                if (status.getProgress() > 0) {
                                    progressBar.setProgress(status.getProgress());
                                    info.setHideDialog(true);
                                }
                                break;
                            case 2:
                                Map<String, Object> eventParams = new HashMap<>();
                                eventParams.put("flag", flag);
                                UmengNative.event("sdk_update_process_end", eventParams);
                                break;
                            default:
                                break;
                        }
                    }
                });
            } else {
                Map<String, Object> eventParams = new HashMap<>();
                eventParams.put("flag", flag);
                UmengNative.event("sdk_update_dialog_click_install", eventParams);
                // Reached only when forceUpdate is true, so the tag holds the stored path.
                ApkUtils.installApk(activity, new File((String) btnTV.getTag()));
            }
        }
    }

    /**
     * Notification download for the custom flag-2 dialog. Unlike startDownload it changes no
     * button, and the hint text shows the percent.
     */
    void trackDownload(final Activity activity, final ProgressBar progressBar,final TextView progressHit,final UpdateInfo info,final int flag) {
        DownloadManager.DownloadTask task = new DownloadManager.DownloadTask(info.getDownloadUrl());
        task.setOverwrite(true);
        task.setShowNotification(true);
        task.setClickType(info.getClickType());
        task.setNotifyType(info.getNotifyType());
        task.setDescription(info.getTips());
        task.setTitle(info.getTitle());
        downloader = DownloadManager.getInstance(activity);
        long taskId = downloader.enqueue(task);
        info.setDownloadTaskId(taskId);
        downloader.setListener(taskId, new DownloadManager.DownloadListener() {
            @Override
            public void onStatusChanged(DownloadStatus status) {
                // The file path from status 2 is not kept here, so no tag is ever set for a later
                // install.
                switch (status.getCode()) {
                    case 0:
                        Map<String, Object> params = new HashMap<>();
                        params.put("flag", flag);
                        UmengNative.event("sdk_update_process_start", params);
                        break;
                    case 1:
                        if (status.getProgress() > 0) {
                            progressHit.setVisibility(View.VISIBLE);
                            progressHit.setText(status.getProgress() + "%");
                            progressBar.setProgress(status.getProgress());
                            info.setHideDialog(true);
                        }
                        break;
                    case 2:
                        Map<String, Object> eventParams = new HashMap<>();
                        eventParams.put("flag", flag);
                        UmengNative.event("sdk_update_process_end", eventParams);
                        break;
                    default:
                        break;
                }
            }
        });
    }
}
