/*
 * Shows a native ad as a small floating card whose position and size come from the ad's
 * parameters, with a GIF border frame, a logo and a close button. initViews only creates the root
 * and media containers, gives them the ids the ViewBinder looks up, and marks the root as the
 * click area. layoutViews then builds the rest of the card and places this view. Media arrives
 * through the bitmap or media-view hooks and fills the media container.
 */
package com.brilavan.ad.nat.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.appcleaner.applock.msg_style.R;
import com.brilavan.ad.nat.NativeData;
import com.brilavan.ad.nat.binder.ViewBinder;
import com.brilavan.ad.nat.base.BaseNativeView;
import com.brilavan.ad.widget.RatioFrameLayout;
import com.brilavan.core.common.display.DensityUtils;

import pl.droidsonroids.gif.GifImageView;

public class IconGifAdView extends BaseNativeView {
    private FrameLayout rootLayout;
    private RatioFrameLayout mediaContainer;
    private LinearLayout logoLayout;

    public IconGifAdView(@NonNull Context context, @NonNull NativeData adParam) {
        super(context, adParam);
    }

    @Override
    protected String getAdTag() {
        return "icon";
    }

    @Override
    protected void initViews() {
        // These containers are built in code rather than inflated, so the ids set below are what
        // let the ViewBinder find them.
        rootLayout = new FrameLayout(getContext());
        mediaContainer = new RatioFrameLayout(getContext());

        logoLayout = new LinearLayout(getContext());
        logoLayout.setOrientation(LinearLayout.HORIZONTAL);
        // 点击区域id设置
        rootLayout.setId(R.id.dialog_layout);
        mediaContainer.setId(R.id.fl_mediaViewContainer);
        logoLayout.setId(R.id.logo_view);
        addView(rootLayout);
        // The whole card root is the registered click area.
        clickViews.add(rootLayout);
        // 绑定视图区域
        ViewBinder viewBinder = new ViewBinder(rootLayout);
        viewBinder.setMediaViewId(R.id.fl_mediaViewContainer);
        viewBinder.setLogoId(R.id.logo_view);
        this.binding = viewBinder;
    }

    @Override
    protected boolean layoutViews() {
        // 当前页面的坐标
        int x = Integer.parseInt(adParam.getParam("x"));
        // x, y, width and height must all be present as integer strings; Integer.parseInt throws
        // on anything else, and layoutViews does not catch it.
        int y = Integer.parseInt(adParam.getParam("y"));

        // view的大小
        int width = Integer.parseInt(adParam.getParam("width"));
        int height = Integer.parseInt(adParam.getParam("height"));

        // The margin is 2 dp, and the close button is a 15 dp square.
        int margin = DensityUtils.dp2px(getContext(), 2);
        int closeWidth = DensityUtils.dp2px(getContext(), 15);
        int closeHeight = closeWidth;
        // The media area is as wide as the card and 6/5 as tall, and it is centered; e.g. width
        // 100 gives 100 x 120, and the integer division rounds down.
        FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(width, width * 6 / 5);
        layoutParam.gravity = Gravity.CENTER;
        layoutParam.setMargins(margin, margin, margin, margin);
        // Each call adds a new set of children to rootLayout, so layoutViews is meant to run once
        // per view.
        rootLayout.addView(mediaContainer, layoutParam);
        FrameLayout.LayoutParams logoParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        logoParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        rootLayout.addView(logoLayout, logoParams);
        setGGLogo(logoLayout);

        // Added after the media and the logo, so this GIF view and its border background lie over
        // them and stretch across the whole root.
        GifImageView gifImageView = new GifImageView(getContext());

        gifImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        gifImageView.setBackgroundResource(R.drawable.native_msg_gif_border);
        rootLayout.addView(gifImageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The close button is added last, so it is drawn above the border and receives taps in the
        // top-right corner before the views beneath it.
        ImageView closeView = new ImageView(getContext());
        closeView.setImageResource(R.drawable.native_close);
        FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(closeWidth, closeHeight);
        closeParams.gravity = Gravity.TOP | Gravity.RIGHT;
        closeParams.setMargins(margin, margin, margin, margin);
        rootLayout.addView(closeView, closeParams);
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAd();
            }
        });

        // 本视图的位置和大小
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        // The card takes the given width and height and is offset by margins, so x and y are
        // measured from its parent's top-left corner.
        params.topMargin = y;
        params.leftMargin = x;
        this.setLayoutParams(params);
        // White shows wherever the children leave the card uncovered.
        setBackgroundColor(Color.WHITE);
        return true;
    }

    @Override
    protected void setImageViewParams(Bitmap bitmap) {
        // The bitmap fills the media container, and FIT_CENTER keeps its aspect ratio.
        ImageView mediaBig = new ImageView(getContext());
        mediaBig.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mediaBig.setImageBitmap(bitmap);
        FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mediaContainer.addView(mediaBig, layoutParam);
    }

    @Override
    protected void setMediaViewParams(View mediaView) {
        FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mediaContainer.addView(mediaView, layoutParam);
    }
}
