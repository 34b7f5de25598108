package com.brilavan.core.common.view;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;

/**
 * View helpers.
 */
public class ViewUtils {

    /**
     * Detaches a view from its parent; a null view or one without a parent is left alone.
     */
    public static void removeFromParent(View view) {
        // The parent may be a ViewParent that is not a ViewGroup, such as a window root. Such
        // views are left attached.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public static boolean isPortrait(Context context) {
        // Any orientation other than landscape, including undefined, counts as portrait.
        return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }
}
