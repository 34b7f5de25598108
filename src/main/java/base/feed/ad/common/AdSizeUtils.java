package base.feed.ad.common;

import android.util.DisplayMetrics;

import com.brilavan.ad.common.AdCoordinator;

/**
 * Sizes of feed (native) ads.
 */
public class AdSizeUtils {

    /**
     * The width (dp) a feed ad takes when its item gives none: the screen's shorter side.
     */
    public static int getDefaultWidth() {
        DisplayMetrics metrics = AdCoordinator.getAdManager().getApplication().getResources().getDisplayMetrics();
        // Pixels over density give dp, for example a 1080x2340 screen at density 3 gives 360.
        return Math.round(Math.min(metrics.widthPixels, metrics.heightPixels) / metrics.density);
    }
}
