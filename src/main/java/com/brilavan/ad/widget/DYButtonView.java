package com.brilavan.ad.widget;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A call-to-action button with a ripple that swells and fades behind it while it is on screen.
 */
public class DYButtonView extends FrameLayout {
    private final View ripple;
    private final TextView button;
    private ObjectAnimator animator;

    public DYButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ripple = new View(context);
        button = new TextView(context);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(Color.WHITE);
        // Added first, so the ripple is drawn beneath the button.
        addView(ripple, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // 4dp, truncated to int: at density 2.75 this is 11px. The ripple shows through this
        // margin around the button.
        int inset = (int) (4 * context.getResources().getDisplayMetrics().density);
        params.setMargins(inset, inset, inset, inset);
        addView(button, params);
    }

    public TextView getButtonView() {
        return button;
    }

    public void setButtonColor(int color) {
        button.setBackgroundColor(color);
    }

    public void setRipplesColor(int color) {
        ripple.setBackgroundColor(color);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new animator is made on each attach. Over 1.2 s it scales x from 0.9 to 1.05 and y
        // from 0.8 to 1.1 while fading to clear.
        animator = ObjectAnimator.ofPropertyValuesHolder(ripple,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 0.9f, 1.05f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.8f, 1.1f),
                PropertyValuesHolder.ofFloat(View.ALPHA, 1f, 0f));
        animator.setDuration(1200);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelled on detach because an infinite animator would otherwise keep running.
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
