package com.brilavan.ad.nat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilavan.core.common.picture.BitmapLoader;
import com.brilavan.core.common.view.ViewUtils;

/**
 * A plain native banner for data a network binds itself (its ViewBinder gets this view): icon,
 * title and description in a row, with an optional button and close mark.
 */
public class NativeBannerView extends FrameLayout {
    /**
     * An empty anonymous class, so it uses the interface default. Without setClickCloseListener, a
     * tap removes the banner and closes the item.
     */
    private ClickCloseListener closeListener = new ClickCloseListener() {
    };

    /**
     * Called when the close mark is tapped; by default the banner goes and its item is closed.
     */
    public interface ClickCloseListener {
        default void onClickClose(View view, NativeData data) {
            ViewUtils.removeFromParent(view);
            data.getAdParam().onCloseAd();
        }
    }

    public NativeBannerView(Context context) {
        super(context);
    }

    public void setClickCloseListener(ClickCloseListener listener) {
        closeListener = listener;
    }

    public void setAdData(final NativeData data, boolean showButton, boolean showClose) {
        // Cleared first so that calling setAdData again replaces the content instead of stacking
        // rows.
        removeAllViews();
        setBackgroundColor(Color.WHITE);
        LinearLayout row = new LinearLayout(getContext());
        row.setGravity(Gravity.CENTER_VERTICAL);
        final ImageView icon = new ImageView(getContext());
        // -2 and -1 are WRAP_CONTENT and MATCH_PARENT: the icon takes the row's full height and
        // its own width.
        row.addView(icon, new LinearLayout.LayoutParams(-2, -1));
        // The icon fills in whenever the load returns. A failed load leaves it empty, and the
        // banner still shows.
        BitmapLoader.getSharedInstance().loadBitmap(getContext(), data.getIconUrl(), new BitmapLoader.LoadCallback() {
            @Override
            public void onSuccess(String url, Bitmap bitmap) {
                icon.setImageBitmap(bitmap);
            }

            @Override
            public void onFailure(String url, String message) {
            }
        });
        TextView text = new TextView(getContext());
        text.setText(data.getTitle() + "\n" + data.getDesc());
        text.setTextColor(Color.DKGRAY);
        // Width 0 with weight 1: the text takes whatever space the icon and button leave.
        row.addView(text, new LinearLayout.LayoutParams(0, -2, 1));
        if (showButton) {
            TextView button = new TextView(getContext());
            // A fixed fallback label is used when the network gives no button text.
            button.setText(data.getButtonText() == null ? "点击查看" : data.getButtonText());
            button.setTextColor(Color.WHITE);
            button.setBackgroundColor(Color.parseColor("#0099FF"));
            row.addView(button);
        }
        // The row fills the banner. The close mark is added after it, so it draws on top in the
        // top-right corner.
        addView(row, new LayoutParams(-1, -1));
        if (showClose) {
            TextView close = new TextView(getContext());
            close.setText("\u2715");
            close.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The field is read at tap time, so a listener set after setAdData still
                    // applies.
                    closeListener.onClickClose(NativeBannerView.this, data);
                }
            });
            addView(close, new LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        }
    }
}
