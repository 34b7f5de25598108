/*
 * Builds a fixed-height bottom banner for a native ad. initViews inflates the layout, fills the
 * title, description and button text with fallbacks, registers the click targets and the binder,
 * and sizes the media slot at 16:9 of the banner height. When media arrives, setImageViewParams or
 * setMediaViewParams stacks a background picture, a blur overlay and the foreground into
 * mediaContainer, then fills the logo. startAnimation wiggles the action button, the download
 * listener relabels it as an app download moves on, and destroy recycles the background bitmap the
 * view holds.
 */
package com.brilavan.ad.nat.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.appcleaner.applock.msg_style.R;
import com.brilavan.ad.common.AdEvent;
import com.brilavan.ad.nat.NativeData;
import com.brilavan.ad.nat.base.BaseNativeView;
import com.brilavan.ad.nat.binder.ViewBinder;
import com.brilavan.ad.widget.RatioFrameLayout;
import com.brilavan.core.common.display.DensityUtils;
import com.brilavan.core.common.picture.BitmapLoader;
import com.brilavan.core.common.utils.Logger;

public class NewYearBannerView extends BaseNativeView {
    private ViewGroup contentView;//布局文件
    private TextView actionButton;//操作按钮
    private RelativeLayout dialogLayout;
    /**
     * Holds either the RGB_565 copy made in setImageViewParams or the bitmap from the async
     * background load; destroy recycles whichever is stored here.
     */
    private Bitmap backgroundBitmap;
    /**
     * Read by applyLayoutParams for the view height and by initViews for the media width, so
     * changing it resizes both together.
     */
    private static int bannerHeight = 100;//横幅高度，单位dp
    private LinearLayout logoLayout;
    private RatioFrameLayout mediaContainer;

    public NewYearBannerView(@NonNull Context context, NativeData param) {
        super(context, param);
    }

    /**
     * FrameLayout draws children in the order they are added, so the background picture goes in
     * first and the blur drawable is stretched over it. The caller's image or media view is added
     * after this returns and lands on top. With no bitmap it falls back to getImageUrl and loads
     * asynchronously. With no URL, or a failed or null load, the container only gets a
     * half-transparent black background.
     */
    private void setMediaBackground(final FrameLayout container, Bitmap backgroundBitmap) {
        if (backgroundBitmap != null) {
            ImageView imageView = createImageView(getContext(), backgroundBitmap);
            container.addView(imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

            ImageView filter = new ImageView(getContext());
            filter.setScaleType(ImageView.ScaleType.FIT_XY);
            filter.setImageResource(R.drawable.blur);
            container.addView(filter, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        } else {
            String backgroundUrl = getImageUrl();
            if (!TextUtils.isEmpty(backgroundUrl)) {
                // Added empty so the layer order is fixed before the load finishes; onSuccess only
                // has to set its bitmap.
                final ImageView imageView = createImageView(getContext(), null);
                container.addView(imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

                ImageView filter = new ImageView(getContext());
                filter.setScaleType(ImageView.ScaleType.FIT_XY);
                filter.setImageResource(R.drawable.blur);
                container.addView(filter, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

                this.loadImage(backgroundUrl, new BitmapLoader.LoadCallback() {
                    @Override
                    public void onFailure(String url, String error) {
                        // If adParam is null when the callback arrives, it only logs and leaves
                        // the container as it is.
                        if (adParam == null) {
                            Logger.error("ad-manager", "loadImage error adParam is null");
                            return;
                        }
                        Logger.d("NewYearBannerView", "load bgimg failed: " + error);
                        container.setBackgroundColor(Color.parseColor("#80000000"));
                    }

                    @Override
                    public void onSuccess(String url, Bitmap bitmap) {
                        if (adParam == null) {
                            Logger.error("ad-manager", "loadImage error adParam is null");
                            return;
                        }
                        if (bitmap == null) {
                            Logger.d("NewYearBannerView", "load bgimg failed: bitmap is null");
                            container.setBackgroundColor(Color.parseColor("#80000000"));
                            return;
                        }
                        Logger.d("NewYearBannerView", "load bgimg Success");
                        // Kept so that destroy also recycles the downloaded bitmap.
                        NewYearBannerView.this.backgroundBitmap = bitmap;
                        imageView.setImageBitmap(NewYearBannerView.this.backgroundBitmap);
                    }
                });
            } else {
                container.setBackgroundColor(Color.parseColor("#80000000"));
            }
        }
        Logger.d("NewYearBannerView", "setMediaBG end");
    }

    @Override
    public void destroy() {
        // Base teardown runs first; the isRecycled check and the null reset make a repeated call
        // skip the recycle.
        super.destroy();
        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
    }

    @Override
    protected String getStyleName() {
        return "banner";
    }

    @Override
    protected void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated without a parent and added with explicit params: full width, wrapped height,
        // pinned to the bottom.
        contentView = (ViewGroup) inflater.inflate(R.layout.native_newyear_banner, null);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.BOTTOM;
        addView(contentView, lp);

        dialogLayout = findViewById(R.id.dialog_layout);
        actionButton = findViewById(R.id.dialog_btn);
        TextView titleText = findViewById(R.id.title_text);
        TextView descText = findViewById(R.id.desc_text);

        mediaContainer = findViewById(R.id.fl_mediaViewContainer);
        ImageView closeButton = findViewById(R.id.close_view);

        // The logo holder is created in code and gets logo_view, the same id the binder registers
        // below. It is aligned to the bottom-right of dialogLayout.
        logoLayout = new LinearLayout(getContext());
        logoLayout.setOrientation(LinearLayout.HORIZONTAL);
        logoLayout.setId(R.id.logo_view);
        RelativeLayout.LayoutParams src = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        src.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        src.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        dialogLayout.addView(logoLayout, src);

        //绑定广告视图
        ViewBinder viewBinder = new ViewBinder(contentView);
        viewBinder.setButtonId(R.id.dialog_btn);
        viewBinder.setMediaViewId(R.id.fl_mediaViewContainer);
        viewBinder.setLogoId(R.id.logo_view);
        viewBinder.setTitleId(R.id.title_text);
        viewBinder.setDescId(R.id.desc_text);

        this.viewBinder = viewBinder;
        ViewGroup.LayoutParams mediaContainerLp = mediaContainer.getLayoutParams();
        // Width is 16/9 of the banner height in pixels. For example, if dp2px returns 300 for 100
        // dp, the width is 300 * 16 / 9 = 533 with integer division.
        mediaContainerLp.width = DensityUtils.dp2px(getContext(), bannerHeight) * 16 / 9;
        mediaContainer.setLayoutParams(mediaContainerLp);

        // These views count as ad click targets; the close button is not among them.
        clickViews.add(dialogLayout);
        clickViews.add(mediaContainer);
        clickViews.add(actionButton);
        clickViews.add(titleText);

        //显示广告标题和描述
        String desc = "";
        if (!TextUtils.isEmpty(nativeData.getDesc())) {
            desc = nativeData.getDesc();
        }
        // INVISIBLE rather than GONE keeps the description's space, so an ad without one does not
        // shift the layout.
        if (!TextUtils.isEmpty(desc)) {
            descText.setText(desc);
        } else {
            descText.setVisibility(INVISIBLE);
        }
        // Missing button text falls back to "Click to view", and a missing title falls back to
        // "Guess you like".
        String action = nativeData.getButtonText();
        if (!TextUtils.isEmpty(action)) {
            actionButton.setText(action);
        } else {
            actionButton.setText("点击查看");
        }
        String title = nativeData.getTitle();
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        } else {
            titleText.setText("猜你喜欢");
        }
        // An empty listener still makes the whole view clickable, so taps on it are consumed
        // instead of reaching views behind the banner.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                destroy();
            }
        });
        setDownloadListener(actionButton);
    }

    @Override
    protected boolean applyLayoutParams() {
        // Fixes the banner's own height at bannerHeight dp, converted to pixels, and stretches it
        // to the parent's width.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                DensityUtils.dp2px(getContext(), bannerHeight));
        setLayoutParams(lp);
        return true;
    }

    @Override
    protected void startAnimation(AdEvent adEvent, String target) {
        super.startAnimation(adEvent, target);
        AnimatorSet set = new AnimatorSet();
        // Thirteen rotation keyframes over a 1000 ms duration give three full swings of ±15
        // degrees per second, repeated forever. The set is kept in the inherited animatorSet
        // field.
        ObjectAnimator animotor = ObjectAnimator.ofFloat(actionButton, "rotation", 0.0f, 15f, 0.0f, -15f, 0.0f, 15f, 0.0f, -15f, 0.0f, 15f, 0.0f, -15f, 0.0f);
        animotor.setRepeatCount(ObjectAnimator.INFINITE);
        set.setDuration(1000L);
        set.play(animotor);
        animatorSet = set;
        set.start();
    }

    @Override
    protected void setDownloadListener(final TextView btn) {
        // The label is only rewritten when the ad carries its own button text; otherwise it keeps
        // the fallback from initViews. On start it restores the ad's label, on finish it shows
        // "Click to install" and on install "Click to open"; progress changes nothing.
        nativeData.setDownloadListener(new NativeData.DownloadListener() {
            @Override
            public void onDownloadStart(int currProgress, String appName) {
                if (!TextUtils.isEmpty(nativeData.getButtonText())) {
                    if (btn != null) {
                        btn.setText(nativeData.getButtonText());
                    }
                }
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onInstalled() {
                if (!TextUtils.isEmpty(nativeData.getButtonText())) {
                    if (btn != null) {
                        btn.setText("点击打开");
                    }
                }
            }

            @Override
            public void onDownloadFinished() {
                if (!TextUtils.isEmpty(nativeData.getButtonText())) {
                    if (btn != null) {
                        btn.setText("点击安装");
                    }
                }
            }
        });
    }

    @Override
    protected void setImageViewParams(Bitmap bitmap) {
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(bitmap);
        imageView.setId(R.id.img_big);
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        // Only squares smaller than 150 px keep their natural size, centered. A 100x100 icon stays
        // 100x100, while a 200x200 or 300x150 image fills the container.
        if (bitmapWidth == bitmapHeight && (bitmapWidth < 150 || bitmapHeight < 150)) {
            lp.width = bitmapWidth;
            lp.height = bitmapHeight;
        }
        // A mutable RGB_565 copy becomes the background, so recycling it in destroy leaves the
        // caller's bitmap untouched.
        backgroundBitmap = bitmap.copy(Bitmap.Config.RGB_565, true);
        setMediaBackground(mediaContainer, backgroundBitmap);
        // Added after setMediaBackground so the image sits above the background and blur layers.
        mediaContainer.addView(imageView, lp);
        setGGLogo(logoLayout);
    }

    @Override
    protected void setMediaViewParams(View mediaView) {
        FrameLayout.LayoutParams mediaLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Uses the ad's media bitmap as background; when that is null, setMediaBackground falls
        // back to loading the image URL.
        setMediaBackground(mediaContainer, nativeData.getMediaBitmap());
        mediaContainer.addView(mediaView, mediaLayoutParams);
        setGGLogo(logoLayout);
    }
}
