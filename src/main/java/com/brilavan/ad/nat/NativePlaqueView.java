package com.brilavan.ad.nat;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilavan.ad.common.AdParam;
import com.brilavan.core.common.picture.BitmapLoader;
import com.brilavan.core.common.view.ViewUtils;

/**
 * A plain native plaque of a given size for data a network binds itself (its ViewBinder gets this
 * view): picture, title and button, with a close mark. Closing its item takes it down.
 */
public class NativePlaqueView extends FrameLayout {
    /**
     * Uses the interface default: without setClickCloseListener, a tap removes the plaque and
     * closes the item.
     */
    private ClickCloseListener closeListener = new ClickCloseListener() {
    };

    /**
     * Called when the close mark is tapped; by default the plaque goes and its item is closed.
     */
    public interface ClickCloseListener {
        default void onClickClose(View view, NativeData data) {
            ViewUtils.removeFromParent(view);
            data.getAdParam().onCloseAd();
        }
    }

    public NativePlaqueView(Activity activity) {
        super(activity);
    }

    public void setClickCloseListener(ClickCloseListener listener) {
        closeListener = listener;
    }

    public void setAdData(final NativeData data, int width, int height) {
        // Cleared so that a repeated setAdData does not stack content.
        removeAllViews();
        setBackgroundColor(Color.WHITE);
        LinearLayout column = new LinearLayout(getContext());
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        final ImageView picture = new ImageView(getContext());
        picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The network's bitmap is used when there is one; only otherwise is the first image URL
        // fetched.
        picture.setImageBitmap(data.getMediaBitmap());
        // Height 0 with weight 1: the picture takes whatever height the title and button leave.
        column.addView(picture, new LinearLayout.LayoutParams(-1, 0, 1));
        if (data.getMediaBitmap() == null && data.getImageUrl() != null) {
            BitmapLoader.getSharedInstance().loadBitmap(getContext(), data.getImageUrl(), new BitmapLoader.LoadCallback() {
                @Override
                public void onSuccess(String url, Bitmap bitmap) {
                    picture.setImageBitmap(bitmap);
                }

                @Override
                public void onFailure(String url, String message) {
                }
            });
        }
        TextView title = new TextView(getContext());
        title.setText(data.getTitle());
        title.setTextColor(Color.DKGRAY);
        column.addView(title);
        TextView button = new TextView(getContext());
        button.setText(data.getButtonText() == null ? "点击查看" : data.getButtonText());
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(Color.parseColor("#0099FF"));
        column.addView(button);
        addView(column, new LayoutParams(-1, -1));
        TextView close = new TextView(getContext());
        close.setText("\u2715");
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeListener.onClickClose(NativePlaqueView.this, data);
            }
        });
        // Added after the column so the close mark draws on top of it.
        addView(close, new LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        // Width and height are used as given, in pixels. The centre gravity takes effect only
        // inside a FrameLayout parent.
        setLayoutParams(new LayoutParams(width, height, Gravity.CENTER));
        // Closing the item by any route, not only this close mark, takes the plaque off screen.
        data.getAdParam().setCloseListener(new AdParam.CloseListener() {
            @Override
            public void onClose() {
                ViewUtils.removeFromParent(NativePlaqueView.this);
            }
        });
    }
}
