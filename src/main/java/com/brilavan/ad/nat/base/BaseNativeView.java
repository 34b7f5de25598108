package com.brilavan.ad.nat.base;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilavan.ad.common.AdEvent;
import com.brilavan.ad.common.AdParam;
import com.brilavan.ad.common.NativeAdCache;
import com.brilavan.ad.nat.NativeData;
import com.brilavan.ad.nat.binder.ViewBinder;
import com.brilavan.core.common.display.DensityUtils;
import com.brilavan.core.common.picture.BitmapLoader;
import com.brilavan.core.common.view.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the native ad views. showAd builds the view (initViews), sizes and places it
 * (layoutViews), puts in the media view or the picture, then attaches it to the position's layout,
 * hands its click views to the network and reports the show (onAdShown). closeAd takes it down and
 * reports the close. The views were written in four dialects of hook names; each name hands on to
 * the next, so a view overrides the one its dialect uses.
 */
public abstract class BaseNativeView extends FrameLayout {
    /**
     * The one native data object, under the names the dialects use.
     */
    protected NativeData adParam;
    protected NativeData adData;
    protected NativeData nativeAd;
    protected NativeData nativeData;
    protected ViewBinder binding;
    protected ViewBinder binder;
    protected ViewBinder viewBinder;
    protected List<View> clickViews = new ArrayList<>();
    protected Bitmap iconBitmap;
    protected Animator animator;
    protected AnimatorSet animatorSet;
    protected boolean imageReady;
    /**
     * A subclass clears this in initViews or layoutViews to refuse the data; showAd then returns
     * false before anything is attached.
     */
    protected boolean adValid = true;
    private boolean closed;

    public BaseNativeView(Context context, NativeData data) {
        super(context);
        // All four names point to one object. Reassigning one of them in a subclass does not move
        // the others.
        adParam = adData = nativeAd = nativeData = data;
    }

    /**
     * Builds, places and shows the view through the event; false when it cannot be placed. A
     * picture is loaded first, and a picture that cannot be had fails the open with "-13".
     */
    public boolean showAd(final AdEvent event) {
        initViews();
        // layoutViews runs before adValid is checked, so a subclass can still clear adValid while
        // it lays out.
        if (!layoutViews() || !adValid) {
            return false;
        }
        // Priority order: the network's complete view, then its widget frame, then the plain media
        // view. The picture is used only when none of these is set.
        View media = adParam.getAdView() != null ? adParam.getAdView()
                : adParam.getWidgetView() != null ? adParam.getWidgetView() : adParam.getMediaView();
        if (media != null) {
            // Detached first because a view can have only one parent; adding a child that is still
            // attached elsewhere throws IllegalStateException.
            ViewUtils.removeFromParent(media);
            setMediaViewParams(media);
        } else if (adParam.getMediaBitmap() != null) {
            setImageViewParams(adParam.getMediaBitmap());
        } else if (!TextUtils.isEmpty(getImageUrl())) {
            loadImage(getImageUrl(), new BitmapLoader.LoadCallback() {
                @Override
                public void onSuccess(String url, Bitmap bitmap) {
                    // The view may have been closed while the picture loaded; going on would put a
                    // closed ad back on screen.
                    if (closed) {
                        return;
                    }
                    // imageReady is set before setImageViewParams and tested after it, so a
                    // subclass can clear the flag there to hold back the show.
                    imageReady = true;
                    setImageViewParams(bitmap);
                    if (imageReady) {
                        onAdShown(event, getAdTag());
                    }
                }

                @Override
                public void onFailure(String url, String message) {
                    // The open fails here, but showAd has already returned true, so NativeAdCache
                    // still keeps this view under the item's id.
                    adParam.onOpenFailSimple("-13", message);
                }
            });
            // Returns true while the picture loads: the view is kept now and attached only if the
            // load succeeds.
            return true;
        }
        onAdShown(event, getAdTag());
        return true;
    }

    /**
     * Tag chain: getAdTag, then getStyle, getAdType, getStyleName. A view overrides one of them to
     * name its position ("banner", "plaque", ...). The default empty tag goes to AdEvent.addAdView
     * unchanged.
     */
    protected String getAdTag() {
        return getStyle();
    }

    protected String getStyle() {
        return getAdType();
    }

    protected String getAdType() {
        return getStyleName();
    }

    protected String getStyleName() {
        return "";
    }

    /**
     * Build chain: initViews, then createContent.
     */
    protected void initViews() {
        createContent();
    }

    protected void createContent() {
    }

    /**
     * Layout chain ending in applyLayoutParams, which returns true by default. False from any link
     * stops showAd before anything is attached.
     */
    protected boolean layoutViews() {
        return showAdView();
    }

    protected boolean showAdView() {
        return applyOffset();
    }

    protected boolean applyOffset() {
        return applyLayoutParams();
    }

    protected boolean applyLayoutParams() {
        return true;
    }

    /**
     * Show chain: onAdShown, then show, then startAnimation. Overriding an earlier link without
     * calling super skips attaching and all reporting.
     */
    protected void onAdShown(AdEvent event, String tag) {
        show(event, tag);
    }

    protected void show(AdEvent event, String tag) {
        startAnimation(event, tag);
    }

    /**
     * Attaches the view to the tag's layout, takes clicks on the click views, hands them to the
     * network and reports the item shown and opened.
     */
    protected void startAnimation(AdEvent event, String tag) {
        // Attached before the binder runs, so the network registers views that already have a
        // parent.
        event.addAdView(this, tag);
        for (View view : clickViews) {
            if (view != null) {
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BaseNativeView.this.onClick();
                    }
                });
            }
        }
        // The layout params go to the binder only when they are FrameLayout params; otherwise it
        // gets null.
        adParam.bindViews(this, clickViews, getLayoutParams() instanceof FrameLayout.LayoutParams
                ? (FrameLayout.LayoutParams) getLayoutParams() : null);
        // Reported in this order each time the view is attached.
        AdParam item = adParam.getAdParam();
        item.onNativeShown();
        item.startSelfShow();
        item.onShow();
        item.onOpenSuccess();
    }

    /**
     * A click on one of the click views (a network that binds the views takes the clicks over).
     */
    public void onClick() {
        adParam.getAdParam().onClick();
    }

    public void closeAd() {
        close();
    }

    public void close() {
        destroy();
    }

    /**
     * Takes the view down once: stops its animations, drops it and its data from the cache and
     * reports the item closed.
     */
    public void destroy() {
        // closeAd, close and destroy all end here. The removeById below calls closeAd on this same
        // view again, and the flag set first stops that re-entry and a second close report.
        if (closed) {
            return;
        }
        closed = true;
        if (animator != null) {
            animator.cancel();
        }
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        ViewUtils.removeFromParent(this);
        NativeAdCache.getInstance().removeById(adParam.getId());
        adParam.getAdParam().onCloseAd();
    }

    protected abstract void setImageViewParams(Bitmap bitmap);

    protected abstract void setMediaViewParams(View mediaView);

    protected String getImageUrl() {
        return adParam.getImageUrl();
    }

    protected void loadImage(String url, BitmapLoader.LoadCallback callback) {
        BitmapLoader.getSharedInstance().loadBitmap(getContext(), url, callback);
    }

    /**
     * The delay in ms before the close button shows: the item's "delay" param, in seconds.
     */
    protected int getCloseDelay(NativeData data) {
        String delay = data.getParam("delay");
        // The value is in seconds, and fractions are allowed: "1.5" gives 1500 ms, and an empty or
        // missing value gives 0. Text that is not a number throws NumberFormatException.
        return TextUtils.isEmpty(delay) ? 0 : (int) (Float.parseFloat(delay) * 1000);
    }

    /**
     * The show delay and the plain delay read the same "delay" param; override them to split them.
     */
    protected int getShowDelay(NativeData data) {
        return getCloseDelay(data);
    }

    protected int getDelay(NativeData data) {
        return getCloseDelay(data);
    }

    protected ImageView createImageView(Context context, Bitmap bitmap) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageBitmap(bitmap);
        return imageView;
    }

    protected ImageView createBgImageView(Context context, Bitmap bitmap) {
        return createImageView(context, bitmap);
    }

    /**
     * Puts the network's ad logo into the layout, or an "广告" label when it gave none.
     */
    protected void setGGLogo(LinearLayout logoLayout) {
        // A view without a logo slot passes null and gets nothing.
        if (logoLayout == null) {
            return;
        }
        logoLayout.removeAllViews();
        if (adParam.getLogo() != null) {
            ImageView logo = new ImageView(getContext());
            logo.setImageBitmap(adParam.getLogo());
            // The logo is 26×10 dp, e.g. 78×30 px at density 3.
            logoLayout.addView(logo, new LinearLayout.LayoutParams(DensityUtils.dp2px(getContext(), 26), DensityUtils.dp2px(getContext(), 10)));
        } else {
            TextView label = new TextView(getContext());
            label.setText("广告");
            label.setTextSize(9);
            label.setTextColor(Color.WHITE);
            label.setBackgroundColor(Color.parseColor("#80000000"));
            logoLayout.addView(label);
        }
    }

    /**
     * Shows the download state on the button: progress, then install, then open.
     */
    protected void setDownloadListener(final TextView button) {
        // Replaces any download listener the native data held before.
        adParam.setDownloadListener(new NativeData.DownloadListener() {
            @Override
            public void onDownloadStart(int progress, String appName) {
                // The current label stays when the network gives no button text.
                if (button != null && !TextUtils.isEmpty(adParam.getButtonText())) {
                    button.setText(adParam.getButtonText());
                }
            }

            @Override
            public void onProgress(int progress) {
                if (button != null) {
                    button.setText(progress + "%");
                }
            }

            @Override
            public void onInstalled() {
                if (button != null) {
                    button.setText("点击打开");
                }
            }

            @Override
            public void onDownloadFinished() {
                // Finished means downloaded, not installed: the button asks to install, and
                // onInstalled later asks to open.
                if (button != null) {
                    button.setText("点击安装");
                }
            }
        });
    }
}
