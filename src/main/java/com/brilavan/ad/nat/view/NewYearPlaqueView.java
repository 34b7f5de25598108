/*
 * Shows a native ad as a centered dialog over a half-transparent backdrop, picking one of two
 * layout variants by the ad's subStyle. initViews inflates that variant, registers the binder and
 * click targets, fills the texts with fallbacks and hides the close button. setViewListener then
 * wires the download labels, a layout fix-up and closing. startAnimation reveals the close button
 * after the configured delay and pulses the button area. When media arrives, the background, blur
 * overlay, foreground and logo are stacked into mediaContainer in that order, and destroy recycles
 * the background bitmap.
 */
package com.brilavan.ad.nat.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.appcleaner.applock.msg_style.R;
import com.brilavan.ad.common.AdEvent;
import com.brilavan.ad.nat.NativeData;
import com.brilavan.ad.nat.base.BaseNativeView;
import com.brilavan.ad.nat.binder.ViewBinder;
import com.brilavan.ad.widget.RatioFrameLayout;
import com.brilavan.core.common.picture.BitmapLoader;
import com.brilavan.core.common.utils.Logger;

public class NewYearPlaqueView extends BaseNativeView {
    /**
     * Set by inflateLayout to 16 or 17 and read by formatTitle, so labels must only be formatted
     * after inflateLayout has run.
     */
    private int subStyle;
    private int layoutRes;
    private View rootView;
    private ImageView closeButton;
    /**
     * Holds either the RGB_565 copy from setImageViewParams or the asynchronously loaded
     * background; destroy recycles whichever is stored.
     */
    private Bitmap backgroundBitmap;
    private LinearLayout logoLayout;
    private TextView titleText;
    private RatioFrameLayout mediaContainer;
    private TextView descText;
    private TextView actionButton;

    public NewYearPlaqueView(@NonNull Context context, @NonNull NativeData param) {
        super(context, param);
    }

    /**
     * Must run after initViews has found rootView and closeButton, because both are used here
     * without null checks.
     */
    private void setViewListener(final TextView btn) {
        // The empty listener makes the whole view clickable, so taps on the dimmed backdrop are
        // consumed instead of reaching what lies behind.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        nativeData.setDownloadListener(new NativeData.DownloadListener() {
            @Override
            public void onDownloadStart(int currProgress, String appName) {
                // Labels change only when the ad has its own button text. Each passes through
                // formatTitle, so in subStyle 16 the four-character install and open labels wrap
                // to two lines.
                if (!TextUtils.isEmpty(nativeData.getButtonText())) {
                    if (btn != null) {
                        btn.setText(formatTitle(nativeData.getButtonText()));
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
                        btn.setText(formatTitle("点击打开"));
                    }
                }
            }

            @Override
            public void onDownloadFinished() {
                if (!TextUtils.isEmpty(nativeData.getButtonText())) {
                    if (btn != null) {
                        btn.setText(formatTitle("点击安装"));
                    }
                }
            }
        });
        // Runs on every layout pass until the constraintLayout child is at least as large as
        // rootView in both directions, then unregisters itself. Until then it takes rootView's own
        // params object, which must be a FrameLayout params object or the cast throws. It sets
        // that object's width and height to rootView's measured size and assigns it to the child.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) rootView.getLayoutParams();
                int parentWidth = rootView.getWidth();
                int parentHeight = rootView.getHeight();
                View view = rootView.findViewById(R.id.constraintLayout);

                int width = view.getWidth();
                int height = view.getHeight();
                if (width >= parentWidth && height >= parentHeight) {
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    return;
                }
                lp.width = parentWidth;
                lp.height = parentHeight;
                view.setLayoutParams(lp);
            }
        });
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                destroy();
            }
        });
    }

    private void inflateLayout() {
        this.subStyle = adParam.getSubStyle();
        // Values 16 and 17 each pick their own layout. Any other value falls back to 16 and writes
        // "16" back into adParam, so the stored parameter matches the layout actually used.
        switch (this.subStyle) {
            case 16:
                this.layoutRes = R.layout.native_plaque_dialog16;
                break;
            case 17:
                this.layoutRes = R.layout.native_plaque_dialog17;
                break;
            default:
                this.subStyle = 16;
                this.adParam.setParam("subStyle", "16");
                this.layoutRes = R.layout.native_plaque_dialog16;
                break;
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        // Inflated without a parent, the dialog is centered, full width, with wrapped height. The
        // whole view then gets a half-transparent black backdrop.
        addView(LayoutInflater.from(getContext()).inflate(this.layoutRes, null), lp);
        setBackgroundColor(Color.parseColor("#80000000"));
    }

    /**
     * FrameLayout draws children in add order, so the background picture goes in first, the blur
     * drawable is stretched over it, and the caller's content added afterwards sits on top.
     * Without a bitmap it loads getImageUrl asynchronously into an image view added now. A missing
     * URL, a failed load or a null result leaves a half-transparent black background.
     */
    private void setMediaBackground(final RatioFrameLayout container, Bitmap backgroundBitmap) {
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
                        Logger.d("NewYearPlaqueView", "load bgimg failed: " + error);
                        container.setBackgroundColor(Color.parseColor("#80000000"));
                    }

                    @Override
                    public void onSuccess(String url, Bitmap bitmap) {
                        if (adParam == null) {
                            Logger.error("ad-manager", "loadImage error adParam is null");
                            return;
                        }
                        if (bitmap == null) {
                            Logger.d("NewYearPlaqueView", "load bgimg failed: bitmap is null");
                            container.setBackgroundColor(Color.parseColor("#80000000"));
                            return;
                        }
                        Logger.d("NewYearPlaqueView", "load bgimg Success");
                        // Stored so that destroy also recycles the downloaded bitmap.
                        NewYearPlaqueView.this.backgroundBitmap = bitmap;
                        imageView.setImageBitmap(bitmap);
                    }
                });
            } else {
                container.setBackgroundColor(Color.parseColor("#80000000"));
            }
        }
        Logger.d("NewYearPlaqueView", "setMediaBG end");
    }

    /**
     * Splits a four-character label into two lines of two, but only in subStyle 16: "点击查看" becomes
     * "点击", a line break, then "查看". Other lengths, empty text or subStyle 17 pass through
     * unchanged.
     */
    private String formatTitle(String title) {
        if (!TextUtils.isEmpty(title) && title.length() == 4 && subStyle == 16) {
            return title.substring(0, 2) + "\n" + title.substring(2);
        }
        return title;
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
        return "plaque";
    }

    @Override
    protected void initViews() {
        // Must come first, since every findViewById below searches the layout this inflates.
        inflateLayout();

        rootView = findViewById(R.id.dialog_layout);
        //绑定广告视图
        ViewBinder viewBinder = new ViewBinder(rootView);
        viewBinder.setButtonId(R.id.dialog_btn);
        viewBinder.setMediaViewId(R.id.fl_mediaViewContainer);
        viewBinder.setLogoId(R.id.logo_view);
        viewBinder.setTitleId(R.id.title_text);
        viewBinder.setDescId(R.id.desc_text);
        this.viewBinder = viewBinder;

        closeButton = findViewById(R.id.close_view);
        // Created in code and given logo_view, the id registered with the binder. It is only
        // attached to mediaContainer once media arrives.
        logoLayout = new LinearLayout(getContext());
        titleText = findViewById(R.id.title_text);
        mediaContainer = findViewById(R.id.fl_mediaViewContainer);
        descText = findViewById(R.id.desc_text);
        actionButton = findViewById(R.id.dialog_btn);

        logoLayout.setOrientation(LinearLayout.HORIZONTAL);
        logoLayout.setId(R.id.logo_view);

        clickViews.add(rootView);
        clickViews.add(mediaContainer);
        clickViews.add(actionButton);

        //显示广告标题和描述
        String desc = "";
        if (!TextUtils.isEmpty(nativeData.getDesc())) {
            desc = nativeData.getDesc();
        }
        // INVISIBLE keeps the description's space, so an ad without one does not shift the layout.
        if (!TextUtils.isEmpty(desc)) {
            descText.setText(desc);
        } else {
            descText.setVisibility(INVISIBLE);
        }
        String action = nativeData.getButtonText();
        // A missing label falls back to "Click to view", which formatTitle turns into two lines in
        // subStyle 16.
        if (TextUtils.isEmpty(action)) {
            action = "点击查看";
        }
        actionButton.setText(formatTitle(action));

        // The title is filled, with a "Guess you like" fallback, and made clickable only when the
        // inflated layout has a title_text view.
        if (titleText != null) {
            String title = nativeData.getTitle();
            if (!TextUtils.isEmpty(title)) {
                titleText.setText(title);
            } else {
                titleText.setText("猜你喜欢");
            }
            clickViews.add(titleText);
        }

        setViewListener(actionButton);
        // Hidden here and revealed by startAnimation after the close delay.
        closeButton.setVisibility(INVISIBLE);
    }

    @Override
    protected boolean applyLayoutParams() {
        // The plaque covers its parent fully, so the backdrop dims everything behind the dialog.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        setLayoutParams(lp);
        return true;
    }

    @Override
    protected void startAnimation(AdEvent adEvent, String target) {
        super.startAnimation(adEvent, target);
        // A positive delay in milliseconds shows the close button later through a Handler on the
        // current thread's looper; for example, 3000 reveals it after three seconds. Zero or less
        // shows it at once.
        int time = getCloseDelay(adParam);
        if (time > 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    closeButton.setVisibility(VISIBLE);
                }
            }, time);
        } else {
            closeButton.setVisibility(VISIBLE);
        }
        View btnLayout = rootView.findViewById(R.id.btn_layout);
        // Scales btn_layout down to 0.8 and back on both axes together, once per 1000 ms, forever.
        // The set is kept in the inherited animatorSet field.
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(btnLayout, "scaleX", 1f, 0.8f, 1f);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(btnLayout, "scaleY", 1f, 0.8f, 1f);
        animatorX.setRepeatCount(ObjectAnimator.INFINITE);
        animatorY.setRepeatCount(ObjectAnimator.INFINITE);
        set.setDuration(1000L);
        set.play(animatorX).with(animatorY);
        animatorSet = set;
        set.start();
    }

    @Override
    protected void setImageViewParams(Bitmap bitmap) {
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(bitmap);
        imageView.setId(R.id.img_big);
        FrameLayout.LayoutParams mediaLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mediaLayoutParams.gravity = Gravity.CENTER;
        // A mutable RGB_565 copy is the background, so destroy recycles the copy and not the
        // caller's bitmap.
        backgroundBitmap = bitmap.copy(Bitmap.Config.RGB_565, true);
        setMediaBackground(mediaContainer, backgroundBitmap);
        mediaContainer.addView(imageView, mediaLayoutParams);
        // The logo goes in last, at the bottom-right, so it draws above the image and the
        // background layers.
        FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp2.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        mediaContainer.addView(logoLayout, lp2);
        setGGLogo(logoLayout);
    }

    @Override
    protected void setMediaViewParams(View mediaView) {
        FrameLayout.LayoutParams mediaLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mediaLayoutParams.gravity = Gravity.CENTER;
        // The container's ratio is set to 1.6 before any layer is added.
        mediaContainer.setRatio(1.6f);
        Logger.d("NewYearPlaqueView", "createView has mediaView, ratio=" + 1.6f);
        setMediaBackground(mediaContainer, nativeData.getMediaBitmap());
        // A ConstraintLayout media view is added without new params, so it keeps its own. Any
        // other view is centered and stretched to fill the container.
        if (mediaView instanceof ConstraintLayout) {
            mediaContainer.addView(mediaView);
        } else {
            mediaContainer.addView(mediaView, mediaLayoutParams);
        }
        FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp2.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        mediaContainer.addView(logoLayout, lp2);
        setGGLogo(logoLayout);
    }
}
