/*
 * Shows a native ad as a message-style dialog, using one of seven inflated layouts chosen from the
 * ad's sub-style. initViews picks the layout, records the screen size, binds text, icon and click
 * targets, and leaves the close button invisible. showAdView then turns the width, x and y
 * parameters into a frame that is square by default, fits buttons and text to the sub-style, and
 * writes the final geometry back into the ad parameters. onAdShown reveals the close button. The
 * image or media setters fill the media container over a blurred background, and close frees the
 * background bitmap.
 */
package com.brilavan.ad.nat.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.appcleaner.applock.msg_style.R;
import com.bumptech.glide.Glide;
import com.brilavan.ad.common.AdEvent;
import com.brilavan.ad.nat.NativeData;
import com.brilavan.ad.nat.base.BaseNativeView;
import com.brilavan.ad.nat.binder.ViewBinder;
import com.brilavan.ad.widget.RatioFrameLayout;
import com.brilavan.core.common.display.DensityUtils;
import com.brilavan.core.common.picture.BitmapLoader;
import com.brilavan.core.common.utils.Logger;

public class NativeMsgView extends BaseNativeView {
    private ViewGroup rootView;
    private ImageView closeView;
    private RatioFrameLayout mediaContainer;   //媒体view
    private TextView descText;//描述
    private TextView dialogButton;//按钮
    private ImageView iconView;//icon
    private TextView titleText;//标题
    private LinearLayout logoView;//广告logo
    /**
     * Background picture held by this view. It is either an RGB_565 copy of the ad image or a
     * bitmap downloaded for the media background, and close recycles it.
     */
    private Bitmap bgBitmap;
    /**
     * Normalised by selectLayout to 0–6. showAdView branches on it, so initViews must have run
     * before showAdView.
     */
    private int subStyle;
    private int layoutRes;
    /**
     * The screen size is filled in initViews. The ad rectangle is computed in showAdView and is
     * square except for sub-styles 1 and 3.
     */
    private int screenWidth, screenHeight, adWidth, adHeight, adX, adY;

    public NativeMsgView(@NonNull Context context, @NonNull NativeData adParam) {
        super(context, adParam);
    }

    /**
     * Maps the sub-style to a layout resource. Any value outside 1–6 falls to the default branch,
     * which also resets subStyle to 0. For example, a sub-style of 9 renders layout 0 and takes
     * the default sizing path in showAdView.
     */
    private void selectLayout() {
        subStyle = adParam.getSubStyle();
        switch (subStyle) {
            case 0:
            default:
                layoutRes = R.layout.native_msg_dialog0;
                subStyle = 0;
                break;
            case 1:
                layoutRes = R.layout.native_msg_dialog1;
                break;
            case 2:
                layoutRes = R.layout.native_msg_dialog2;
                break;
            case 3:
                layoutRes = R.layout.native_msg_dialog3;
                break;
            case 4:
                layoutRes = R.layout.native_msg_dialog4;
                break;
            case 5:
                layoutRes = R.layout.native_msg_dialog5;
                break;
            case 6:
                layoutRes = R.layout.native_msg_dialog6;
                break;
        }
    }

    //关闭按钮和广告信息的点击事件
    private void bindListeners() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 拦截背景点击
            }
        });
        //关闭按钮添加点击事件
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        //广告点击区域，即dialogButton。
        if (dialogButton != null) {
            setDownloadListener(dialogButton);
        }
    }

    //媒体背景设置
    private void setMediaBackground(final RatioFrameLayout mediaLayout, Bitmap media) {
        if (media != null) {
            int width, height;
            width = media.getWidth();
            height = media.getHeight();
            ImageView imageView = createImageView(getContext(), media);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mediaLayout.addView(imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            ImageView blurImage = new ImageView(getContext());
            blurImage.setScaleType(ImageView.ScaleType.FIT_XY);
            blurImage.setImageResource(R.drawable.blur);
            mediaLayout.addView(blurImage, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        } else {
            final String url = getImageUrl();
            if (!TextUtils.isEmpty(url)) {
                final ImageView imageView = createImageView(getContext(), null);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                layoutParams.gravity = Gravity.CENTER;
                mediaLayout.addView(imageView, layoutParams);
                ImageView blurImage = new ImageView(getContext());
                blurImage.setScaleType(ImageView.ScaleType.FIT_XY);
                blurImage.setImageResource(R.drawable.blur);
                mediaLayout.addView(blurImage, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                loadImage(url, new BitmapLoader.LoadCallback() {
                    @Override
                    public void onSuccess(String tag, Bitmap bitmap) {
                        if (adParam == null) {
                            Logger.info("ad-manager", "loadImage error adParam is null");
                            return;
                        }
                        if (bitmap == null) {
                            Logger.debug("NewNativeMsgView", "load bgimg failed: bitmap is null");
                            mediaLayout.setBackgroundColor(Color.parseColor("#80000000"));

                        } else {
                            Logger.debug("NewNativeMsgView", "load bgimg Success");
                            // The downloaded bitmap is kept in bgBitmap so that close can recycle
                            // it.
                            bgBitmap = bitmap;
                            imageView.setImageBitmap(bgBitmap);
                        }
                    }

                    @Override
                    public void onFailure(String tag, String message) {
                        if (adParam == null) {
                            Logger.info("ad-manager", "loadImage error adParam is null");
                            return;
                        }
                        Logger.debug("NewNativeMsgView", "load bgimg failed: " + message);
                        mediaLayout.setBackgroundColor(Color.parseColor("#80000000"));
                    }
                });
            } else {
                mediaLayout.setBackgroundColor(Color.parseColor("#80000000"));
            }
        }
        Logger.debug("NewNativeMsgView", "setMediaBG end");
    }

    //关闭弹窗
    @Override
    public void close() {
        // The base close runs first, then the background bitmap is recycled. The field is cleared
        // and the isRecycled check is made, so a repeated close does not recycle it again.
        Logger.info("NewNativeMsgView", "closeAd id=" + adParam.getId());
        super.close();
        //释放背景资源
        if (bgBitmap != null && !bgBitmap.isRecycled()) {
            bgBitmap.recycle();
            bgBitmap = null;
        }
    }

    @Override
    protected String getStyle() {
        return "msg";
    }

    //初始化信息弹窗
    @Override
    protected void initViews() {
        // Must come first: layoutRes feeds the inflate call below, and subStyle drives the sizing
        // in showAdView.
        selectLayout();
        //获取屏幕宽高
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // Pixel size of the default display, used in showAdView to keep the ad inside the screen.
        screenWidth = outMetrics.widthPixels;
        screenHeight = outMetrics.heightPixels;
        //解析view
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated without a parent, so the root's XML layout attributes are dropped. The
        // MATCH_PARENT params passed to addView at the end govern its size instead.
        rootView = (ViewGroup) inflater.inflate(layoutRes, null);
        // Lookups return null when a layout lacks a view. Icon, title, description and button are
        // null-checked below, while closeView, mediaContainer and dialogView are used directly.
        closeView = rootView.findViewById(R.id.close_view);
        mediaContainer = rootView.findViewById(R.id.fl_mediaViewContainer);
        descText = rootView.findViewById(R.id.desc_text);
        dialogButton = rootView.findViewById(R.id.dialog_btn);
        iconView = rootView.findViewById(R.id.img_icon);
        titleText = rootView.findViewById(R.id.title_text);
        logoView = rootView.findViewById(R.id.logo_view);
        View dialogView = rootView.findViewById(R.id.dialog_layout);
        //设置binder
        ViewBinder builder = new ViewBinder(rootView);
        builder.setMediaViewId(R.id.fl_mediaViewContainer);
        builder.setLogoId(R.id.logo_view);
        this.binder = builder;
        //逐个设置binder
        if (iconView != null) {
            builder.setIconId(iconView.getId());
        }
        mediaContainer.setScreenOrientation(1);
        // The dialog body, the media area and, when present, the button become the click targets.
        clickViews.add(dialogView);
        clickViews.add(mediaContainer);
        if (iconView != null) {
            // The icon is filled from the ad's image URL. On failure nothing is changed.
            if (!TextUtils.isEmpty(nativeAd.getImageUrl())) {
                loadImage(nativeAd.getImageUrl(), new BitmapLoader.LoadCallback() {
                    @Override
                    public void onSuccess(String tag, Bitmap bitmap) {
                        if (adParam == null) {
                            Logger.info("ad-manager", "loadImage error adParam is null");
                            return;
                        }
                        iconBitmap = bitmap;
                        iconView.setImageBitmap(iconBitmap);
                    }

                    @Override
                    public void onFailure(String tag, String message) {
                    }
                });
            }
        }
        // Fallback texts for the title and button when the ad supplies none; the description
        // defaults to empty.
        String titleStr = "猜你喜欢";
        if (!TextUtils.isEmpty(nativeAd.getTitle())) {
            titleStr = nativeAd.getTitle();
        }
        String descStr = "";
        if (!TextUtils.isEmpty(nativeAd.getDesc())) {
            descStr = nativeAd.getDesc();
        }
        String btnText = "点击查看";
        if (!TextUtils.isEmpty(nativeAd.getButtonText())) {
            btnText = nativeAd.getButtonText();
        }
        if (titleText != null) {
            titleText.setText(titleStr);
            builder.setTitleId(titleText.getId());
        }
        // titleStr is never empty at this point, so this block is entered each time. The
        // description view shows descStr when present and otherwise repeats the title.
        if (!(TextUtils.isEmpty(descStr)) || !(TextUtils.isEmpty(titleStr))) {
            if (!TextUtils.isEmpty(descStr)) {
                titleStr = descStr;
            }
            if (descText != null) {
                descText.setVisibility(View.VISIBLE);
                descText.setText(titleStr);
                builder.setDescId(descText.getId());
            }
        }
        if (dialogButton != null) {
            clickViews.add(dialogButton);
            dialogButton.setText(btnText);
            builder.setButtonId(R.id.dialog_btn);
        }
        // INVISIBLE keeps the button's space in the layout until onAdShown reveals it.
        closeView.setVisibility(View.INVISIBLE);

        // Needs closeView and dialogButton from the lookups above, so it must follow them.
        bindListeners();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        addView(rootView, params);
    }

    //开始显示广告，并设置广告大小
    @Override
    protected boolean showAdView() {
        // Parses the requested width and position, keeps the frame inside the screen height, and
        // sizes the frame and its children per sub-style. It then stores the adjusted width,
        // height, x and y in adParam. A missing or non-numeric parameter throws inside the try, so
        // it is reported as an add-view failure and false is returned.
        try {
            Logger.debug("NewNativeMsgView", "showAd id=" + adParam.getId());
            adWidth = Integer.parseInt(adParam.getParam("width"));
            adX = Integer.parseInt(adParam.getParam("x"));
            adY = Integer.parseInt(adParam.getParam("y"));
            // The width doubles as the height, so it is compared with the room below y. For
            // example, on a 1080x1920 screen with y=1500 and width 600, the sum 2100 exceeds 1920.
            // The width becomes 420 and x becomes (1080-420)/2=330, centring the frame. A y beyond
            // the screen height is rejected and marks the ad invalid.
            if (adWidth + adY > screenHeight && adY <= screenHeight) {
                //位置超了，自适应，居中显示
                adWidth = screenHeight - adY;
                adX = (screenWidth - adWidth) / 2;
            } else if (adY > screenHeight) {
                adParam.reportError("-19", "y值大于屏幕高", "", "");
                adValid = false;
                return false;
            }
            // Square by default; sub-styles 1 and 3 override the height below.
            adHeight = adWidth;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(adWidth, adHeight);
            params.topMargin = adY;
            params.leftMargin = adX;
            //根据不同样式修改按钮属性
            if (subStyle > 3 && subStyle < 7) {
                ViewGroup.LayoutParams l = dialogButton.getLayoutParams();
                int btnWidth = l.width, btnHeight = l.height;
                switch (subStyle) {
                    case 4:
                        // For width 700, the button is 300 px wide and 133 px high, a 4:9
                        // height-to-width ratio.
                        btnWidth = adWidth * 3 / 7;
                        btnHeight = btnWidth * 4 / 9;
                        break;
                    case 5:
                        // Only the height changes here; the width keeps the layout's value.
                        btnHeight = adHeight / 6;
                        break;
                    case 6: {
                        try {
                            // Assumes the media container sits in a RelativeLayout. If the cast
                            // fails, only the margin is skipped and the button sizing below still
                            // runs.
                            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) mediaContainer.getLayoutParams();
                            p.topMargin = adHeight / 20;
                            mediaContainer.setLayoutParams(p);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        btnWidth = adWidth * 3 / 7;
                        btnHeight = btnWidth * 4 / 9;//高宽比4;9
                        break;
                    }
                }
                // The height can only shrink from the layout value, while the width is always
                // replaced.
                if (l.height > btnHeight) l.height = btnHeight;
                l.width = btnWidth;
                // Text scales with the final button height. A 133 px button gives 133*2/5=53 px,
                // converted to dp. The button caps this at 18, the description uses it unchanged,
                // and the title gets 5 more.
                float textSize = DensityUtils.px2dp(getContext(), l.height * 2 / 5);
                dialogButton.setTextSize(textSize > 18f ? 18f : textSize);
                dialogButton.setLayoutParams(l);
                descText.setTextSize(textSize);
                TextView titleText = rootView.findViewById(R.id.title_text);
                if (titleText != null) {
                    titleText.setTextSize(textSize + 5f);
                }
            } else {
                switch (subStyle) {
                    case 1://全屏
                        // Sub-style 1 ignores the requested geometry and fills the screen, and the
                        // stored values are rewritten to match.
                        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        //强制变成全屏广告
                        adWidth = screenWidth;
                        adHeight = screenHeight;
                        params.topMargin = 0;
                        params.leftMargin = 0;
                        adX = 0;
                        adY = 0;
                        // 16 / 9f is float division, about 1.78.
                        mediaContainer.setRatio(16 / 9f);
                        break;
                    case 2:
                        // Sub-style 2 keeps the square frame and the child sizes from its layout.
                        break;
                    default:
                    {
                        // Sizes scale from a 720 px reference width. At adWidth 720, the title is
                        // 30 px, the description 33 px, the icon 54 px square and the button
                        // 360x132 px.
                        if (titleText != null) {
                            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, adWidth * 30 / 720);
                        }
                        if (descText != null) {
                            descText.setTextSize(TypedValue.COMPLEX_UNIT_PX, adWidth * 33 / 720);
                        }
                        if (iconView != null) {
                            ViewGroup.LayoutParams l = iconView.getLayoutParams();
                            l.height = l.width = adWidth * 18 * 3 / 720;
                            iconView.setLayoutParams(l);
                        }
                        if (dialogButton != null) {
                            ViewGroup.LayoutParams l = dialogButton.getLayoutParams();
                            l.width = adWidth / 2;
                            l.height = adWidth * 110 / 598;
                            dialogButton.setTextSize(DensityUtils.px2dp(getContext(), adWidth * 110f / 598f) * 4 / 10);
                            dialogButton.setLayoutParams(l);
                        }
                        ImageView gifImage = rootView.findViewById(R.id.gif_image);
                        // Glide loads the border animation into gif_image, which these layouts
                        // must contain.
                        Glide.with(getContext()).load(R.drawable.native_msg_gif_border).into(gifImage);
                    }
                    break;
                    case 3://类型3，宽高比4比3
                    {
                        // params.width still equals adWidth here, so the frame becomes 4:3; a
                        // width of 720 gives a height of 540.
                        adHeight = params.width * 3 / 4;
                        params.height = adHeight;
                        if (titleText != null) {
                            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, adWidth * 40 / 720);
                        }
                        if (descText != null) {
                            descText.setTextSize(TypedValue.COMPLEX_UNIT_PX, adWidth * 33 / 720);
                        }
                        if (dialogButton != null) {
                            ViewGroup.LayoutParams l = dialogButton.getLayoutParams();
                            l.width = adWidth / 2;
                            l.height = adWidth * 110 / 598;
                            dialogButton.setTextSize(DensityUtils.px2dp(getContext(), adWidth * 110f / 598f) * 4 / 10);
                            dialogButton.setLayoutParams(l);
                        }
                        ImageView gifImage2 = rootView.findViewById(R.id.gif_image);
                        Glide.with(getContext()).load(R.drawable.native_msg_gif_border).into(gifImage2);
                    }
                    break;
                }
            }
            // adParam then holds the geometry actually applied, after clamping and sub-style
            // overrides, rather than the requested values.
            setLayoutParams(params);
            adParam.setParam("width", adWidth + "");
            adParam.setParam("height", adHeight + "");
            adParam.setParam("x", adX + "");
            adParam.setParam("y", adY + "");
            return true;
        } catch (Exception e) {
            adParam.reportError("-19", "add view failed", "", "");
            Logger.error("NewNativeMsgView", "showAd id=" + adParam.getId() + " error", e);
            return false;
        }
    }

    @Override
    protected void onAdShown(AdEvent event, String adKey) {
        super.onAdShown(event, adKey);
        // A positive delay from the base class postpones revealing the close button by that many
        // milliseconds. Zero or less shows it at once.
        int delay = getShowDelay(adParam);
        if (delay > 0) {
            // The no-argument Handler binds to the calling thread's looper, so the reveal runs on
            // the thread that delivered this callback.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    closeView.setVisibility(View.VISIBLE);
                }
            }, delay);
        } else {
            closeView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void setImageViewParams(Bitmap pic) {
        // Builds the main image view, fitted inside the media area. Pictures under 150 px in
        // either dimension are shown at their own pixel size instead of being scaled to fill.
        ImageView bigImg = new ImageView(getContext());
        bigImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
        bigImg.setImageBitmap(pic);
        bigImg.setId(R.id.img_big);
        int width, height;
        width = pic.getWidth();
        height = pic.getHeight();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        //图片太小，用原尺寸适配
        if (width < 150f || height < 150f) {
            layoutParams.width = width;
            layoutParams.height = height;
        }

        Logger.debug("NewNativeMsgView", "substyle=" + subStyle + " -- Ratio=" + mediaContainer.getRatio());

        // A mutable RGB_565 copy becomes the blurred background and is recycled in close, while
        // the original pic still backs bigImg.
        bgBitmap = pic.copy(Bitmap.Config.RGB_565, true);

        // Background and blur are added first, so the main image added next draws above them.
        setMediaBackground(mediaContainer, bgBitmap);
        mediaContainer.addView(bigImg, layoutParams);
        setGGLogo(logoView);
    }

    @Override
    protected void setMediaViewParams(View mediaView) {
        // Media views take the full width and their own height, centred over a background from the
        // ad's media bitmap or, failing that, its image URL.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        setMediaBackground(mediaContainer, nativeAd.getMediaBitmap());
        mediaContainer.addView(mediaView, params);
        setGGLogo(logoView);
    }


}
