package com.brilavan.core.kinetic.ui;

import android.content.Context;
import android.text.TextPaint;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * One-line TextView that shrinks its text (from its size, at most the max size) down to the min
 * size (pixels) until it fits its width less the margin on each side.
 */
public class AutoScaleTextView extends TextView {
    private float mMaxTextSize;
    private float mMinTextSize;
    private int mMargin;

    public AutoScaleTextView(Context context) {
        super(context);
    }

    public void setMaxTextSize(float size) {
        mMaxTextSize = size;
    }

    public void setMinTextSize(float size) {
        mMinTextSize = size;
    }

    public void setMargin(int margin) {
        mMargin = margin;
    }

    private void refit(CharSequence text, int width) {
        // Example: width 300, padding 10 on each side and margin 20 leave 300 - 20 - 40 = 240 px
        // for the text.
        int available = width - getPaddingLeft() - getPaddingRight() - 2 * mMargin;
        // Before layout (width 0) or while no max size is set, the text keeps its size.
        if (available <= 0 || mMaxTextSize <= 0) {
            return;
        }
        // Measures on a copy, so the view's own paint keeps its size until the final one is set.
        TextPaint paint = new TextPaint(getPaint());
        float size = Math.min(getTextSize(), mMaxTextSize);
        paint.setTextSize(size);
        // Steps down 1 px at a time; a text that never fits stops at the min size.
        while (size > mMinTextSize && paint.measureText(text.toString()) > available) {
            size -= 1;
            paint.setTextSize(size);
        }
        // A start size already under the min is raised to it.
        size = Math.max(size, mMinTextSize);
        // Only a changed size is set, which avoids a needless relayout.
        if (size != getTextSize()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // getWidth is 0 before layout, so the first real fit comes from onSizeChanged.
        refit(text, getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A change of height alone does not refit; only the width matters.
        if (w != oldw) {
            refit(getText(), w);
        }
    }
}
