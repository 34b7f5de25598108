/*
 * Shows a native ad as a horizontal banner with an animated background loaded through Glide and a
 * media area held at a 1.6 width-to-height ratio. initViews inflates the layout and registers the
 * binder and click views. layoutViews sizes the banner from the ad's sub-style and may widen the
 * shared "banner" ad layout to fit it. closeAd puts that layout's width back before the base class
 * closes the ad, with bannerWidth carrying the saved width between the two calls.
 */
package com.brilavan.ad.nat.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.appcleaner.applock.msg_style.R;
import com.bumptech.glide.Glide;
import com.brilavan.ad.common.AdCoordinator;
import com.brilavan.ad.nat.NativeData;
import com.brilavan.ad.nat.binder.ViewBinder;
import com.brilavan.ad.nat.base.BaseNativeView;
import com.brilavan.ad.widget.RatioFrameLayout;
import com.brilavan.core.common.display.DensityUtils;

public class BannerAdView extends BaseNativeView{
    private View bannerView;
    private RatioFrameLayout mediaContainer;
    private ImageView closeView;
    private ImageView bgImage;

    /**
     * Width the shared "banner" ad layout had before layoutViews widened it; it stays 0 when no
     * widening happened, and closeAd then leaves the layout alone.
     */
    private int bannerWidth = 0;

    public BannerAdView(@NonNull Context context, NativeData adParam) {
        super(context, adParam);
    }

    @Override
    public void closeAd() {
        // Restores the width saved in layoutViews before the base close runs, so the shared
        // container does not keep this banner's width once the ad is closed.
        ViewGroup adLayout = AdCoordinator.getAdManager().getAdLayout("banner");
        if (adLayout != null && bannerWidth != 0) {
            ViewGroup.LayoutParams bannerParam = adLayout.getLayoutParams();
            bannerParam.width = bannerWidth;
            adLayout.setLayoutParams(bannerParam);
        }
        super.closeAd();
    }

    @Override
    protected String getAdTag() {
        return "banner";
    }

    @Override
    protected void initViews() {
        // Inflated without a parent, so the layout's root params are ignored and addView below
        // attaches it with default params.
        bannerView = LayoutInflater.from(getContext()).inflate(R.layout.native_gif_banner, null);

        addView(bannerView);
        mediaContainer = bannerView.findViewById(R.id.fl_mediaViewContainer);
        closeView = bannerView.findViewById(R.id.close_view);
        LinearLayout logoLayout = bannerView.findViewById(R.id.logo_view);
        bgImage = bannerView.findViewById(R.id.banner_bg);

        // 绑定视图区域
        ViewBinder viewBinder = new ViewBinder(bannerView);
        viewBinder.setMediaViewId(R.id.fl_mediaViewContainer);
        viewBinder.setLogoId(R.id.logo_view);
        this.binding = viewBinder;
        // Keeps the media area 1.6 times as wide as it is tall.
        mediaContainer.setRatio(1.6f);
        mediaContainer.setScreenOrientation(0);
        Glide.with(getContext()).load(R.drawable.native_msg_gif_bg).into(bgImage);
        setGGLogo(logoLayout);
        // Both the whole banner and its media area are registered as click targets.
        clickViews.add(bannerView);
        clickViews.add(mediaContainer);
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAd();
            }
        });
    }

    @Override
    protected boolean layoutViews() {
        // The sub-style picks the banner height: 100 dp for 8, 80 dp for 7, otherwise 50 dp. For
        // the two larger styles the close button is a fifth or a quarter of that height, which is
        // 20 dp either way.
        int subStyle = adParam.getSubStyle();
        int h = DensityUtils.dp2px(getContext(), 50);
        ViewGroup.LayoutParams closeParams = closeView.getLayoutParams();
        switch (subStyle){
            case 8:
                h = DensityUtils.dp2px(getContext(), 100);
                closeParams.height = h / 5;
                closeView.setLayoutParams(closeParams);
                break;
            case 7:
                h = DensityUtils.dp2px(getContext(), 80);
                closeParams.height = h / 4;
                closeView.setLayoutParams(closeParams);
                break;
        }
        // The banner is six times as wide as it is tall and centered horizontally; e.g. if 50 dp
        // converts to 150 px, w is 900 px.
        int w = 6 * h;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(w, h);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        setLayoutParams(layoutParams);

        ViewGroup.LayoutParams bgParams = bgImage.getLayoutParams();
        bgParams.width = w;
        bgParams.height = h;
        bgImage.setLayoutParams(bgParams);

        // The shared ad container is only widened, never shrunk: when w exceeds its current width,
        // the old width is saved for closeAd. A MATCH_PARENT or WRAP_CONTENT width is negative, so
        // it is replaced by w here and written back on close.
        ViewGroup adLayout = AdCoordinator.getAdManager().getAdLayout("banner");
        if (adLayout != null) {
            ViewGroup.LayoutParams bannerParam = adLayout.getLayoutParams();
            int originWidth = bannerParam.width;
            if (w > originWidth) {
                bannerWidth = originWidth;
                bannerParam.width = w ;
                adLayout.setLayoutParams(bannerParam);
            }
        }
        return true;
    }

    @Override
    protected void setImageViewParams(Bitmap bitmap) {
        // The bitmap gets its own view, as tall as the ratio container, with its width following
        // the content and its scale set to FIT_CENTER.
        ImageView mediaBig = new ImageView(getContext());
        mediaBig.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mediaBig.setImageBitmap(bitmap);
        FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mediaContainer.addView(mediaBig, layoutParam);
    }

    @Override
    protected void setMediaViewParams(View mediaView) {
        FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mediaContainer.addView(mediaView, layoutParam);
    }
}
