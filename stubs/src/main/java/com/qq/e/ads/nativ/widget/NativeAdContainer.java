// Stand-in for the GDT ad SDK (com.qq.e.*): the container a native ad is bound to.
package com.qq.e.ads.nativ.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout that tells the bound ad when it comes on screen.
 */
public class NativeAdContainer extends FrameLayout {
    private Runnable onShown;

    public NativeAdContainer(Context context) {
        super(context);
    }

    public NativeAdContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnShown(Runnable onShown) {
        this.onShown = onShown;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (onShown != null) {
            onShown.run();
        }
    }
}
