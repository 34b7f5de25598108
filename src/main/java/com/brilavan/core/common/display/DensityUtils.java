package com.brilavan.core.common.display;

import android.content.Context;

/**
 * dp / px conversion.
 */
public class DensityUtils {

    public static int dp2px(Context context, float dp) {
        // Rounds to nearest: 10dp at density 2.75 is 27.5, giving 28px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int px2dp(Context context, float px) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }
}
