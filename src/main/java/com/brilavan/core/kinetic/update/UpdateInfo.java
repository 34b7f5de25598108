/*
 * Holds the details of an app update read from a string map: the download URL, change-log tips,
 * flag, title and notification, click and download styles. Missing keys fall back to defaults and
 * the three style values are parsed as ints. The force-update and hide-dialog flags do not come
 * from the map and are only set through their setters.
 */
package com.brilavan.core.kinetic.update;

import java.util.HashMap;

public class UpdateInfo {
    /**
     * Both flags start false.
     */
    private boolean hideDialog;
    private boolean forceUpdate;
    private String tips;      //新版本ChangLog
    private String flag;
    private String title;
    private int notifyType; //通知栏通知样式
    private int clickType;  //通知点击反应类型
    private String downloadUrl;  //版本升级链接
    private int downType;   //下载样式

    /**
     * With a null map the strings stay null and the ints 0, unlike the "1", "1" and "0" defaults
     * used for missing keys. A non-numeric style value makes Integer.parseInt throw
     * NumberFormatException.
     */
    public UpdateInfo(HashMap<String, String> params) {
        if (params != null) {
            readValue(params, "version", "");
            downloadUrl = readValue(params, "downurl", "");
            tips = readValue(params, "tips", "");
            flag = readValue(params, "flag", "");
            title = readValue(params, "title", "");
            clickType = Integer.parseInt(readValue(params, "clickType", "1"));
            notifyType = Integer.parseInt(readValue(params, "notifyType", "1"));
            downType = Integer.parseInt(readValue(params, "downType", "0"));
        }
    }

    private String readValue(HashMap<String, String> params, String key, String defValue) {
        // Uses containsKey, so a key mapped to null yields null rather than the default.
        return params.containsKey(key) ? params.get(key) : defValue;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public void setDownloadTaskId(long taskId) {
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public void setHideDialog(boolean hideDialog) {
        this.hideDialog = hideDialog;
    }

    public int getClickType() {
        return this.clickType;
    }

    public int getDownType() {
        return this.downType;
    }

    public String getDownloadUrl() {
        return this.downloadUrl;
    }

    public String getFlag() {
        return this.flag;
    }

    public int getNotifyType() {
        return this.notifyType;
    }

    public String getTips() {
        return this.tips;
    }

    public String getTitle() {
        return this.title;
    }

    public boolean isHideDialog() {
        return this.hideDialog;
    }
}
