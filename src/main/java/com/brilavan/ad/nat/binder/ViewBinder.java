package com.brilavan.ad.nat.binder;

import android.view.View;

/**
 * The ids of a native view's parts (media, logo, icon, title, description, button) inside its
 * root layout.
 */
public class ViewBinder {
    private final View root;
    private int mediaViewId;
    private int logoId;
    private int iconId;
    private int titleId;
    private int descId;
    private int buttonId;

    public ViewBinder(View root) {
        this.root = root;
    }

    /**
     * Ids are looked up under root; an id never set stays 0.
     */
    public void setMediaViewId(int id) {
        mediaViewId = id;
    }

    public void setLogoId(int id) {
        logoId = id;
    }

    public void setIconId(int id) {
        iconId = id;
    }

    public void setTitleId(int id) {
        titleId = id;
    }

    public void setDescId(int id) {
        descId = id;
    }

    public void setButtonId(int id) {
        buttonId = id;
    }
}
