package media.view.core.util;

import android.view.View;
import android.view.ViewGroup;

/**
 * Fits a network's media view into the container it was just added to.
 */
public class MediaViewHelper {

    /**
     * A media view (a video player, say) measures nothing while it wraps its content: it is given
     * the container's width and kept visible.
     */
    public static void adjust(View mediaView) {
        // A view with no parent, or whose parent is not a ViewGroup, is left as it is.
        if (mediaView == null || !(mediaView.getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup.LayoutParams params = mediaView.getLayoutParams();
        // Only a WRAP_CONTENT width is replaced. Fixed and MATCH_PARENT widths stay, and the
        // height is never touched.
        if (params.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            mediaView.setLayoutParams(params);
        }
        mediaView.setVisibility(View.VISIBLE);
    }
}
