/*
 * Shows a native ad as a full-screen splash: the host app's name, version and icon, the ad's
 * title, description, media and call-to-action button, and a skip label that counts down.
 * initViews inflates a portrait or landscape layout from the configured orientation, fills in the
 * texts, registers the binder and click views, and creates a four-second timer. onAdShown starts
 * that timer, and both its finish and the skip label lead to closeAd, which cancels the timer
 * first. Media arrives through setImageViewParams or setMediaViewParams, which size the ratio
 * container and put the logo on top.
 */
package com.brilavan.ad.nat.view;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appcleaner.applock.msg_style.R;
import com.brilavan.ad.common.AdEvent;
import com.brilavan.ad.common.AdParam;
import com.brilavan.ad.nat.NativeData;
import com.brilavan.ad.nat.binder.ViewBinder;
import com.brilavan.ad.nat.base.BaseNativeView;
import com.brilavan.ad.widget.DYButtonView;
import com.brilavan.ad.widget.RatioFrameLayout;
import com.brilavan.core.common.picture.BitmapLoader;
import com.brilavan.core.common.utils.Logger;
import com.brilavan.core.kinetic.adconfig.VigameConfig;

public class NativeSplashView extends BaseNativeView {

    private ViewGroup splashView;
    private TextView skipText;
    private LinearLayout logoLayout;
    private RatioFrameLayout mediaContainer;

    /**
     * Created in initViews, started only in onAdShown, and cancelled in closeAd.
     */
    private CountDownTimer countDownTimer;

    public NativeSplashView(Context context, NativeData adParam) {
        super(context, adParam);
    }

    /**
     * 显示本应用的名称、版本和图标
     */
    private void loadAppInfo() {
        // Reads this app's own package entry and resolves labelRes as a string resource. A lookup
        // failure is only logged, and the three views keep what the layout gave them.
        TextView appNameText = splashView.findViewById(R.id.app_name);
        TextView appVersionText = splashView.findViewById(R.id.app_version);
        ImageView appIconImage = splashView.findViewById(R.id.app_icon);
        try {
            PackageManager packageManager = getContext().getPackageManager();
            PackageInfo appInfo = packageManager.getPackageInfo(getContext().getPackageName(),0);
            appNameText.setText(getContext().getResources().getString(appInfo.applicationInfo.labelRes));
            appVersionText.setText(appInfo.versionName);
            Drawable icon = appInfo.applicationInfo.loadIcon(packageManager);
            appIconImage.setImageDrawable(icon);
        }catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * Layers from bottom to top are the background image, a full-size blur drawable, then whatever
     * the caller adds afterwards. With no bitmap, it loads the ad's image URL asynchronously into
     * the background view; an empty URL adds nothing at all.
     */
    private void setMediaBackground(final RatioFrameLayout frameLayout, Bitmap bitmap) {
        if (bitmap != null) {
            frameLayout.addView(createBgImageView(getContext(), bitmap), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageResource(R.drawable.blur);
            frameLayout.addView(imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        } else {
            String imgUrl = getImageUrl();
            if (!TextUtils.isEmpty(imgUrl)) {
                final ImageView backImage = createBgImageView(getContext(), null);
                frameLayout.addView(backImage, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                ImageView imageView = new ImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setImageResource(R.drawable.blur);
                frameLayout.addView(imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                loadImage(imgUrl, new BitmapLoader.LoadCallback() {
                    @Override
                    public void onFailure(String source, String msg) {
                        Logger.debug("NativeSplashView", "load bgimg failed: " + msg);
                    }

                    @Override
                    public void onSuccess(String source, Bitmap bitmap) {
                        // The callback runs asynchronously, so it checks adParam and the bitmap
                        // before touching the view; if either is null, the background stays empty.
                        if (adParam == null) {
                            Logger.info("ad-manager", "loadImage error adParam is null");
                            return;
                        }
                        if (bitmap == null) {
                            Logger.debug("NativeSplashView", "load bgimg failed: bitmap is null");
                            return;
                        }
                        Logger.debug("NativeSplashView", "load bgimg Success");
                        backImage.setImageBitmap(bitmap);
                    }
                });
            }
        }
        Logger.debug("NativeSplashView", "setMediaBG end");
    }

    private void setListener(DYButtonView button) {
        // An empty listener still makes the splash clickable, so taps outside the registered click
        // views are consumed here instead of reaching views underneath.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        skipText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAd();
            }
        });
        // The download listener goes on the inner button view of dyButtonView, the same view that
        // carries the dialog_btn id.
        setDownloadListener(button.getButtonView());
    }

    @Override
    public void closeAd() {
        // Cancelling first keeps a pending onFinish from calling closeAd a second time.
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
        }
        super.closeAd();
    }

    @Override
    protected String getAdTag() {
        return "natSplash";
    }

    @Override
    protected void initViews() {
        // Orientation 0 selects the landscape layout and landscape mode (0) for the media
        // container; any other value selects portrait (1).
        int orientation = VigameConfig.getInstance().getOrientation();
        int splashLayout = orientation == 0 ? R.layout.native_splash_view_landscape : R.layout.native_splash_view;
        splashView = (ViewGroup) LayoutInflater.from(getContext()).inflate(splashLayout, null);
        TextView titleText = splashView.findViewById(R.id.title_text);
        skipText = splashView.findViewById(R.id.close_view);
        mediaContainer = splashView.findViewById(R.id.fl_mediaViewContainer);
        TextView descText = splashView.findViewById(R.id.desc_text);
        DYButtonView dyButtonView = splashView.findViewById(R.id.dialog_dy_btn);
        // The binder finds the button by dialog_btn, so the inner button view is given that id.
        dyButtonView.getButtonView().setId(R.id.dialog_btn);
        logoLayout = new LinearLayout(getContext());
        logoLayout.setOrientation(LinearLayout.HORIZONTAL);
        // 点击区域id设置
        logoLayout.setId(R.id.logo_view);
        // 绑定视图区域
        ViewBinder viewBinder = new ViewBinder(splashView);
        viewBinder.setButtonId(R.id.dialog_btn);
        viewBinder.setTitleId(R.id.title_text);
        viewBinder.setDescId(R.id.desc_text);
        viewBinder.setMediaViewId(R.id.fl_mediaViewContainer);
        viewBinder.setLogoId(R.id.logo_view);
        this.binding = viewBinder;
        if (orientation == 0) {
            mediaContainer.setScreenOrientation(0);
        } else {
            mediaContainer.setScreenOrientation(1);
        }
        // Counts down 4000 ms in 100 ms ticks, and s + 1 rounds the remaining time up; e.g. 3450
        // ms left gives s = 3 and shows 4 s. The label changes only once the remaining time drops
        // below 4000 ms, then counts 4, 3, 2, 1.
        countDownTimer = new CountDownTimer(4000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                long s = millisUntilFinished / 1000;
                if (skipText != null && s < 4) {
                    skipText.setVisibility(View.VISIBLE);
                    skipText.setText("跳过" + (s + 1) + "s");
                }
            }

            @Override
            public void onFinish() {
                // Running out of time closes the ad, the same as tapping the skip label.
                closeAd();
            }
        };
        // The card is made white and stripped of padding and margins; the cast requires
        // dialog_layout's parent to be a FrameLayout in both layouts.
        View nativeView = splashView.findViewById(R.id.dialog_layout);
        nativeView.setBackgroundColor(Color.WHITE);
        nativeView.setPadding(0, 0, 0, 0);
        FrameLayout.LayoutParams floatParam = (FrameLayout.LayoutParams) nativeView.getLayoutParams();
        floatParam.setMargins(0, 0, 0, 0);
        nativeView.setLayoutParams(floatParam);
        clickViews.add(nativeView);

        NativeData param = adData;
        // Without ad data the method returns before splashView is added to this view, so nothing
        // from the layout appears.
        if (param == null) {
            return;
        }

        if (dyButtonView != null) {
            dyButtonView.setButtonColor(Color.parseColor("#0099FF"));
            dyButtonView.setRipplesColor(Color.parseColor("#800099FF"));
        }

        String title = "";
        if (!TextUtils.isEmpty(param.getTitle())) {
            title = param.getTitle();
        }

        // desc and btnText fall back to fixed texts when the ad gives none, while title falls back
        // to empty.
        String desc = "猜你喜欢";
        if (!TextUtils.isEmpty(param.getDesc())) {
            desc = param.getDesc();
        }

        String btnText = "点击查看";
        if (!TextUtils.isEmpty(param.getButtonText())) {
            btnText = param.getButtonText();
        }

        // titleText shows the description; because desc always has a fallback, it is set whenever
        // the view exists.
        if (titleText != null && !TextUtils.isEmpty(desc)) {
            titleText.setText(desc);
        }

        // Since desc is never empty here, this branch always runs: descText becomes visible and
        // shows the title, or the description when there is no title.
        if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(desc)) {
            if (TextUtils.isEmpty(title)) {
                title = desc;
            }
            descText.setVisibility(View.VISIBLE);
            descText.setText(title);
        }

        clickViews.add(mediaContainer);
        clickViews.add(dyButtonView);
        dyButtonView.getButtonView().setText(btnText);
        loadAppInfo();
        setListener(dyButtonView);
        // 全屏加载
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Added last, once every child is filled in, and it fills this view.
        addView(splashView, params);

    }

    @Override
    protected boolean layoutViews() {
        // The splash fills its parent, centered.
        FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParam.gravity = Gravity.CENTER;
        setLayoutParams(layoutParam);
        return true;
    }

    @Override
    protected void onAdShown(AdEvent event, String tag) {
        // The countdown starts only after the base class handles the show event, not when the
        // views are built.
        super.onAdShown(event, tag);
        if (countDownTimer != null) {
            countDownTimer.start();
        }
    }

    @Override
    protected void setImageViewParams(Bitmap bitmap) {
        // A null bitmap reports an open failure: through the ad's own callback when its id is not
        // -1, otherwise as a load-fail tracking event under its agent name. imageReady is then set
        // to false and nothing is added.
        if (bitmap == null) {
            Logger.debug("NativeSplashView", "load img failed: bitmap is null");
            if (adParam.getId() != -1) {
                adParam.onOpenFailSimple("-13", "");
            } else {
                AdParam.trackEvent(adParam.getParam("adAgentName"), AdParam.AdStatus.LOADFAIL, adParam.getCode());
            }
            imageReady = false;
            return;
        }
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(bitmap);
        imageView.setId(R.id.img_big);
        int mWidth = bitmap.getWidth();
        int mHeight = bitmap.getHeight();
        FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParam.gravity = Gravity.CENTER;
        // Bitmaps under 150 px on either side keep their pixel size and are centered rather than
        // stretched to the container.
        if (mWidth < 150 || mHeight < 150) {
            layoutParam.width = mWidth;
            layoutParam.height = mHeight;
        }
        // Only wider-than-tall bitmaps change the container ratio, e.g. 1200 x 600 gives 2.0;
        // square or tall ones keep the container's existing ratio.
        if (mWidth > mHeight ) {
            float ratio = 1.0f * mWidth / mHeight;
            mediaContainer.setRatio(ratio);
        }
        mediaContainer.addView(imageView, layoutParam);
        FrameLayout.LayoutParams layoutParam2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParam2.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        // The logo is added after the image, so it sits on top in the bottom-right corner.
        mediaContainer.addView(logoLayout, layoutParam2);
        setGGLogo(logoLayout);
    }

    @Override
    protected void setMediaViewParams(View mediaView) {
        // Media views use a fixed 1.6 ratio. The blurred background goes in before the media view,
        // so the media and then the logo lie above it.
        FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParam.gravity = Gravity.CENTER;
        mediaContainer.setRatio(1.6f);
        Logger.debug("NativeSplashView", "createView has mediaView, ratio=" + 1.6f);
        setMediaBackground(mediaContainer, null);
        mediaContainer.addView(mediaView, layoutParam);
        FrameLayout.LayoutParams layoutParam2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParam2.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        mediaContainer.addView(logoLayout, layoutParam2);
        setGGLogo(logoLayout);
    }
}
