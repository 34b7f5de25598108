/*
 * Builds a full-screen native interstitial ad: it inflates one of several dialog layouts chosen by
 * the ad's sub-style, fills in title, description, button, icon and media, and sizes the dialog to
 * the screen orientation. createContent must run first, because it sets subStyle, orientation and
 * the child view fields that setImageViewParams, setMediaViewParams, applyOffset, show and onClick
 * all read. In landscape, a pre-draw listener adjusts the media container and dialog widths over
 * several layout passes, since real sizes are only known after layout. The close button starts
 * hidden and is revealed in show, at once or after the configured delay.
 */
package com.brilavan.ad.nat.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.appcleaner.applock.msg_style.R;
import com.brilavan.ad.nat.NativeData;
import com.brilavan.ad.nat.base.BaseNativeView;
import com.brilavan.ad.nat.binder.ViewBinder;
import com.brilavan.ad.common.AdEvent;
import com.brilavan.ad.widget.DYButtonView;
import com.brilavan.ad.widget.RatioFrameLayout;
import com.brilavan.core.common.display.DensityUtils;
import com.brilavan.core.common.picture.BitmapLoader;
import com.brilavan.core.common.utils.Logger;
import com.brilavan.core.common.utils.StatusBarUtils;

/**
 * Plaque ad view drawn over a translucent backdrop; the inflated layout is this view's only child,
 * which applyOffset relies on.
 */
public class NativePlaqueView extends BaseNativeView {
    private static final String TAG = "NewNativePlaqueView";
    /**
     * 当前插屏样式对应的布局文件Id
     */
    private int layoutId;
    /**
     * contentView 为inflate 的布局
     */
    private View contentView;


    /**
     * Reset to 0 before the landscape pre-draw listener is added; the listener removes itself on
     * the call where this is already above 1, so its body runs at most three times.
     */
    private  int preDrawCount;  //onPreDraw 回调次数
    private RatioFrameLayout mediaContainer;
    private LinearLayout logoLayout;

    /**
     * Vertical offset in pixels, parsed from the "y" ad parameter; stays 0 when the parameter is
     * empty.
     */
    private int offsetY;
    private TextView titleView;
    private TextView descView;
    private TextView actionButton;
    /**
     * Screen size in pixels, captured in adjustMediaLayout; screenHeight is the start offset of
     * the style 15 slide-in.
     */
    private int screenWidth;
    private int screenHeight;


    /**
     * The dialog body; it is registered as a click view, and its width is rewritten by the
     * landscape pre-draw pass.
     */
    private View dialogLayout;

    /**
     * 0 横屏
     * 1 竖屏
     */
    private int orientation;
    /**
     * Close button whose size is shrunk for styles 19 to 22, and for style 23, then restored to
     * 25dp in onClick for 19, 20 and 21.
     */
    private View closeView;
    /**
     * Wrapper around the close button; hidden in adjustCloseButton and made visible in show,
     * possibly after a delay.
     */
    private FrameLayout closeLayout;
    /**
     * Sub-style read from adParam; an unrecognised value is normalised to 3 in inflateLayout, and
     * every later style branch reads this field.
     */
    private int subStyle;

    public NativePlaqueView(@NonNull Context context, @NonNull NativeData adParam) {
        super(context, adParam);

    }

    /**
     * Maps the sub-style to a layout, with several styles sharing one layout, and inflates it
     * without a parent.
     */
    private void inflateLayout() {
        subStyle = adParam.getSubStyle();
        switch (subStyle) {
            case 1 :
                layoutId = R.layout.native_plaque_dialog1;
                break;
            case 2 :
                layoutId = R.layout.native_plaque_dialog2;
                break;
            case 3 :
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
                layoutId = R.layout.native_plaque_dialog3;
                break;
            case 4 :
                layoutId = R.layout.native_plaque_dialog4;
                break;
            case 5 :
                layoutId = R.layout.native_plaque_dialog5;
                break;
            case 6 :
                layoutId = R.layout.native_plaque_dialog6;
                break;
            case 7 :
                layoutId = R.layout.native_plaque_dialog7;
                break;
            case 8 :
                layoutId = R.layout.native_plaque_dialog8;
                break;
            case 9:
            case 10:
                layoutId = R.layout.native_plaque_dialog910;
                break;
            case 11:
            case 12:
            case 24:
            case 25:
            case 26:
                layoutId = R.layout.native_plaque_dialog1112;
                break;
            case 13:
            case 14:
                layoutId = R.layout.native_plaque_dialog1314;
                break;
            case 15:
                layoutId = R.layout.native_plaque_dialog15;
                break;
            default :
                layoutId = R.layout.native_plaque_dialog3;
                subStyle = 3;
                // Writes the fallback back into adParam, so later reads of "subStyle" from the
                // parameters agree with this view's layout choice.
                adParam.setParam("subStyle", subStyle + "");
                break;
        }
        // Inflating with a null root drops the root's XML layout params; createContent supplies
        // FrameLayout params when it adds the view.
        contentView = LayoutInflater.from(getContext()).inflate(layoutId, null);
        // Translucent black backdrop behind the dialog, covering the whole view.
        setBackgroundColor(Color.parseColor("#80000000"));
    }

    @Override
    protected String getAdType() {
        return "plaque";
    }

    /**
     * Shrinks the close button for styles 19 to 23 and hides its wrapper so show can reveal it
     * later.
     */
    private void adjustCloseButton() {
        //调整关闭按钮大小的时候，也调整关闭按钮点击范围大小
        // 19 和 20和 21的关闭大小在广告触发onClick时还原
        int width = 0;
        if (subStyle == 19) {
            width = DensityUtils.dp2px(getContext(), 11);
            Logger.d(TAG, "19样式关闭按钮点击范围11dp");
        } else if (subStyle == 20 || subStyle == 23) {
            width = DensityUtils.dp2px(getContext(), 15);
            Logger.d(TAG, "20和23样式关闭按钮点击范围15dp");
        } else if (subStyle == 21) {
            width = DensityUtils.dp2px(getContext(), 20);
            Logger.d(TAG, "关闭按钮点击范围20dp");
        } else if (subStyle == 22) {
            width = DensityUtils.dp2px(getContext(), 10);
            Logger.d(TAG, "22样式关闭按钮点击范围10dp");
        } else {
            Logger.d(TAG, "关闭按钮点击范围按样式布局大小");
        }

        // Width stays 0 for other styles, so their close button keeps the size from the layout
        // XML.
        if (width > 0) {
            try {
                ViewGroup.LayoutParams vlp = closeView.getLayoutParams();
                vlp.width = width;
                vlp.height = width;
                closeView.setLayoutParams(vlp);
                // A null brand would throw here; the surrounding catch absorbs it, and the resize
                // above has already been applied by then.
                String phoneVendor = adParam.getPhoneBrand().toLowerCase();
                if (!TextUtils.isEmpty(phoneVendor) && "vivo".equals(phoneVendor)) {
                    if (closeLayout != null) {
                        // This cast assumes the close layout sits inside a LinearLayout.
                        LinearLayout.LayoutParams alp = (LinearLayout.LayoutParams)closeLayout.getLayoutParams();
                        alp.gravity = Gravity.RIGHT;
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Hidden in every style; show makes it visible again.
        if (closeLayout != null) {
            //关闭延时按钮
            closeLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Reads the screen size to pick the orientation. In landscape it makes the media container
     * fill the height, makes the content wrap its width, and defers the final widths to a pre-draw
     * listener. Portrait needs no extra work here.
     */
    private void adjustMediaLayout(final RatioFrameLayout mediaContainer, final FrameLayout.LayoutParams fllp) {
        WindowManager manager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;
        screenHeight = outMetrics.heightPixels;
        // Equal width and height count as portrait (orientation 1).
        if (screenWidth > screenHeight) {
            Logger.d(TAG, "横屏");
            //横屏
            orientation = 0;
            ViewGroup.LayoutParams vlp = mediaContainer.getLayoutParams();
            vlp.height = FrameLayout.LayoutParams.MATCH_PARENT;
            mediaContainer.setLayoutParams(vlp);
        } else {
            //竖屏
            Logger.d(TAG, "竖屏");
            orientation = 1;
        }
        mediaContainer.setScreenOrientation(orientation);
        if (orientation == 0) {
            //横屏 比例根据实际广告的素材宽高作相应调整，大图的宽度设置为自动适应
            fllp.width = FrameLayout.LayoutParams.WRAP_CONTENT;
            fllp.height = FrameLayout.LayoutParams.MATCH_PARENT;
            Logger.d(TAG, "mediaLayout.getViewTreeObserver");
            preDrawCount = 0;
            //样式2和5横屏时 dialog_layout_2 宽度自适应
            if (subStyle == 2 || subStyle == 5) {
                View dialogLayout2 = contentView.findViewById(R.id.dialog_layout_2);
                if (dialogLayout2 != null) {
                    ViewGroup.LayoutParams lp = dialogLayout2.getLayoutParams();
                    lp.width = LayoutParams.WRAP_CONTENT;
                    dialogLayout2.setLayoutParams(lp);
                }
            }
            ViewTreeObserver viewTreeObserver = mediaContainer.getViewTreeObserver();
            // Sizes are only valid after layout, so the adjustments happen just before drawing.
            viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {

                    // Removal happens on the third call (count 2), but the body below still runs
                    // on that call.
                    if (preDrawCount > 1) {
                        mediaContainer.getViewTreeObserver().removeOnPreDrawListener(this);
                    }
                    ViewGroup.LayoutParams dialogLp = dialogLayout.getLayoutParams();
                    if (dialogLp != null) {
                        int padLeft = dialogLayout.getPaddingLeft();
                        int padRight = dialogLayout.getPaddingRight();
                        // realw is the dialog's outer width: its horizontal padding plus the media
                        // width, plus 2×10dp extra for styles 9 to 17.
                        int realw = padLeft + padRight;
                        //样式9-17 左右两侧各额外加10dp
                        if (subStyle >= 9 && subStyle <= 17) {
                            realw += mediaContainer.getWidth() + DensityUtils.dp2px(getContext(), 10) * 2;
                        } else {
                            realw += mediaContainer.getWidth();
                        }
                        // Minimum dialog width is 90% of the content height, using integer math: a
                        // height of 1000 gives 900.
                        int layoutMinWidth = contentView.getHeight() * 9 / 10;
                        ViewGroup.LayoutParams mediaLp = mediaContainer.getLayoutParams();
                        Logger.d(TAG, "mediaLayout.getWidth=" + realw + " -- getHeight=" + mediaContainer.getHeight() + " -- ratio=" + mediaContainer.getRatio());
                        Logger.d(TAG, "w=" + realw + " -- layoutMinWidth=" + layoutMinWidth);
                        // Example for style 3 with 20px padding on each side and a 600px-wide
                        // media container: realw is 640, which is below 900. The media width
                        // becomes 900 - 40 = 860, the ratio becomes 860/height, and the dialog
                        // ends up 900 wide.
                        if (realw < layoutMinWidth) {
                            //调整mediaLayout的宽度为父布局高度的90%
                            if (subStyle >= 9 && subStyle <= 17) {
                                realw = layoutMinWidth - padLeft - padRight - DensityUtils.dp2px(getContext(), 10) * 2;
                            } else {
                                realw = layoutMinWidth - padLeft - padRight;
                            }

                            mediaLp.width = realw;
                            Logger.d(TAG, "mediaLayout.width=" + mediaLp.width);
                            // The stored ratio is width over current height, so it matches the
                            // widened container.
                            mediaContainer.setRatio((float) mediaLp.width / mediaContainer.getHeight());
                            mediaContainer.setLayoutParams(mediaLp);
                            realw = layoutMinWidth;
                        } else {
                            // Actual width/height ratio, compared with the stored ratio at a
                            // tolerance of ±1.0.
                            float ratio = (float)mediaContainer.getWidth() / mediaContainer.getHeight();
                            // Example: height 500 with stored ratio 1.6. A width of 1200 gives
                            // 2.4, which is within tolerance, so nothing changes. A width of 1400
                            // gives 2.8, which is above 2.6, so the width becomes 500 × 1.6 = 800.
                            if (mediaContainer.getRatio() != 0 && (ratio > mediaContainer.getRatio() + 1.0f || ratio < mediaContainer.getRatio() - 1.0f)) {
                                Log.d(TAG, "ratio : " + mediaContainer.getRatio());
                                //调整mediaLayout的width 属性跟效果图片的长宽比例保持一致
                                mediaLp.width = (int) (mediaContainer.getHeight() * mediaContainer.getRatio());
                                // The ratio is cleared after the width is set; a later pass that
                                // reaches this check with a ratio of 0 takes the next branch.
                                mediaContainer.setRatio(0.0f);
                                mediaContainer.setLayoutParams(mediaLp);
                                if (subStyle >= 9 && subStyle <= 17) {
                                    realw = mediaLp.width + padLeft + padRight + DensityUtils.dp2px(getContext(), 10) * 2;
                                } else {
                                    realw = mediaLp.width + padLeft + padRight;
                                }

                            } else if (mediaContainer.getRatio() == 0) {
                                Log.d(TAG, "ratio : " + mediaContainer.getRatio());
                                //Ratio为0时默认比例设1.6
                                mediaLp.width = (int) (mediaContainer.getHeight() * 1.6);
                                mediaContainer.setRatio(1.6f);
                                mediaContainer.setLayoutParams(mediaLp);
                                Log.d(TAG, "with : " + mediaLp.width + "heght: " + mediaLp.height);
                                if (subStyle >= 9 && subStyle <= 17) {
                                    realw = mediaLp.width + padLeft + padRight + DensityUtils.dp2px(getContext(), 10) * 2;
                                } else {
                                    realw = mediaLp.width + padLeft + padRight;
                                }

                            } else if (mediaContainer.getRatio() == 0) {
                                Logger.log(TAG, "ratio : " + mediaContainer.getRatio());
                                mediaLp.width = (int) (mediaContainer.getHeight() * 1.6);
                                mediaContainer.setRatio(1.6f);
                                mediaContainer.setLayoutParams(mediaLp);
                                Logger.log(TAG, "with : " + mediaLp.width + "heght: " + mediaLp.height);
                                if (subStyle >= 9 && subStyle <= 17) {
                                    realw = mediaLp.width + padLeft + padRight + DensityUtils.dp2px(getContext(), 10) * 2;
                                } else {
                                    realw = mediaLp.width + padLeft + padRight;
                                }
                            } else if (mediaContainer.getRatio() == 0) {
                                Logger.log(TAG, "ratio : " + mediaContainer.getRatio());
                                mediaLp.width = (int) (mediaContainer.getHeight() * 1.6);
                                mediaContainer.setRatio(1.6f);
                                mediaContainer.setLayoutParams(mediaLp);
                                Logger.log(TAG, "with : " + mediaLp.width + "heght: " + mediaLp.height);
                                if (subStyle >= 9 && subStyle <= 17) {
                                    realw = mediaLp.width + padLeft + padRight + DensityUtils.dp2px(getContext(), 10) * 2;
                                } else {
                                    realw = mediaLp.width + padLeft + padRight;
                                }
                            }
                        }
                        //调整完后需要重新设置dialogLayout的大小
                        dialogLp.width = realw;
                        dialogLp.height = FrameLayout.LayoutParams.MATCH_PARENT;
                        dialogLayout.setLayoutParams(dialogLp);
                    }
                    preDrawCount++;
                    // Returning false cancels this frame, so the next pass lays out with the new
                    // params before anything is drawn.
                    return false;
                }
            });
        }

    }

    @Override
    protected void createContent() {
        inflateLayout();
        ViewBinder builder = new ViewBinder(contentView);
        builder.setMediaViewId(R.id.fl_mediaViewContainer);
        builder.setLogoId(R.id.logo_view);
        builder.setButtonId(R.id.dialog_btn);
        builder.setTitleId(R.id.title_text);
        builder.setDescId(R.id.desc_text);
        viewBinder = builder;
        titleView = contentView.findViewById(R.id.title_text);
        closeView = contentView.findViewById(R.id.close_view);
        closeLayout = contentView.findViewById(R.id.close_layout);
        mediaContainer = contentView.findViewById(R.id.fl_mediaViewContainer);
        descView = contentView.findViewById(R.id.desc_text);
        actionButton = contentView.findViewById(R.id.dialog_btn);
        // Some layouts have no plain button. The inner button of the custom button view is used
        // instead and given the dialog_btn id, so the binder id and the later lookups still match.
        if (actionButton == null) {
            DYButtonView dyButtonView = contentView.findViewById(R.id.dialog_dy_btn);
            actionButton = dyButtonView.getButtonView();
            actionButton.setId(R.id.dialog_btn);
            //按钮颜色 0x0099FF
            dyButtonView.setButtonColor(Color.parseColor("#0099FF"));
            //水波纹颜色 0x800099FF
            dyButtonView.setRipplesColor(Color.parseColor("#800099FF"));
        }
        // The logo container is created in code rather than inflated; setImageViewParams or
        // setMediaViewParams adds it to the media container.
        logoLayout = new LinearLayout(getContext());
        logoLayout.setOrientation(LinearLayout.HORIZONTAL);
        logoLayout.setId(R.id.logo_view);
        View titleLayout = contentView.findViewById(R.id.p_titleveiw);
        dialogLayout = contentView.findViewById(R.id.dialog_layout);
        // Taps on the dialog body and the media container count as ad clicks.
        clickViews.add(dialogLayout);
        clickViews.add(mediaContainer);
        if (titleLayout != null) {
            //10 12 14样式不显示头部
            if (subStyle == 10 || subStyle == 12 || subStyle == 14) {
                titleLayout.setVisibility(View.GONE);
                // This cast assumes dialog_layout is a child of a RelativeLayout; removing the top
                // margin closes the gap the hidden header leaves.
                RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)dialogLayout.getLayoutParams();
                p.topMargin = 0;
                dialogLayout.setLayoutParams(p);
            } else {
                clickViews.add(titleLayout);
            }
        }
        //动态icon
        if (subStyle == 15) {
            String iconUrl = adData.getIconUrl();
            if (!TextUtils.isEmpty(iconUrl)) {
                final ImageView icon = contentView.findViewById(R.id.img_icon);
                icon.setVisibility(View.VISIBLE);
                viewBinder.setIconId(R.id.img_icon);
                BitmapLoader.getSharedInstance().loadBitmap(getContext(), iconUrl, new BitmapLoader.LoadCallback() {
                    @Override
                    public void onFailure(String uri, String msg) {
                    }

                    @Override
                    public void onSuccess(String uri, Bitmap bitmap) {
                        // The loaded bitmap is also kept in iconBitmap, a field this file does not
                        // declare.
                        if (icon != null) {
                            iconBitmap = bitmap;
                            icon.setImageBitmap(iconBitmap);
                        }
                    }
                });
            }
        }
        String desc = "";
        if (!TextUtils.isEmpty(adData.getDesc())) {
            desc = adData.getDesc();
        }
        // Default title, used when the ad has none.
        String title = "猜你喜欢";
        if (!TextUtils.isEmpty(adData.getTitle())) {
            title = adData.getTitle();
        }
        // Default button label, used when the ad has none.
        String actionText = "点击查看";
        if (!TextUtils.isEmpty(adData.getButtonText())) {
            actionText = adData.getButtonText();
        }
        if (titleView != null) {
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
            }
            viewBinder.setTitleId(R.id.title_text);
        }
        // The title always has the non-empty default at this point, so this block always runs.
        if (!TextUtils.isEmpty(desc) || !TextUtils.isEmpty(title)) {
            if (subStyle == 3 || subStyle == 6) {
                //3和6 desc和title 中间有两个空格
                desc = title + "  " + desc;
            } else {
                // Other styles show the title in the description slot when the ad has no
                // description.
                if (TextUtils.isEmpty(desc)) {
                    desc = title;
                }
            }
            if (descView != null) {
                descView.setVisibility(View.VISIBLE);
                descView.setText(desc);
                viewBinder.setDescId(R.id.desc_text);
            }
        }
        if (actionButton != null) {
            clickViews.add(actionButton);
            actionButton.setText(actionText);
            viewBinder.setButtonId(actionButton.getId());
        }
        // Must run after the close view and action button have been looked up.
        bindListeners();
        adjustCloseButton();
        // -1/-2 means MATCH_PARENT width and WRAP_CONTENT height; adjustMediaLayout overrides both
        // in landscape.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -2);
        adjustMediaLayout(mediaContainer, lp);
        //原生插屏的样式15
        if (subStyle == 15) {
            // Style 15 fills the height, leaving a top margin equal to the status bar height.
            lp.height = -1;
            //状态栏高度
            lp.topMargin = StatusBarUtils.getStatusBarHeight(getContext());
        } else {
            //调整其他样式的插屏在竖屏时左右间距相同
            lp.gravity = Gravity.CENTER;
            if (orientation == 1) {
                try {
                    String phone = adParam.getPhoneBrand().toLowerCase();
                    // Portrait gets equal 10dp side margins only for a fixed list of four brand
                    // strings; a null brand throws and is swallowed, leaving no margins.
                    if (TextUtils.equals(phone, "huawei") || TextUtils.equals(phone, "oppo") || TextUtils.equals(phone, "vivo") || TextUtils.equals(phone, "mi")) {
                        lp.leftMargin = lp.rightMargin = DensityUtils.dp2px(getContext(), 10);
                    }

                } catch (Exception e) {
                }
            }
        }
        // Added last, so that every param change above takes effect with this one call.
        addView(contentView, lp);

    }

    @Override
    protected boolean applyOffset() {
        if (!TextUtils.isEmpty(adParam.getParam("y"))) {
            offsetY = Integer.parseInt(adParam.getParam("y"));
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -1);
        lp.gravity = Gravity.CENTER;
        if (getChildCount() == 1 && offsetY > 0) {
            // This cast assumes this view is a FrameLayout, matching the params given to the
            // content in createContent.
            FrameLayout.LayoutParams mlp = (LayoutParams)getChildAt(0).getLayoutParams();
            mlp.gravity = Gravity.CENTER_HORIZONTAL;
            mlp.topMargin = offsetY;
        }
        this.setLayoutParams(lp);
        return true;
    }

    @Override
    protected void show(AdEvent adEvent, String args) {
        super.show(adEvent, args);
        int delay = getDelay(adParam);
        if (delay > 0) {
            //延时展示关闭按钮
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (closeLayout != null) {
                        closeLayout.setVisibility(View.VISIBLE);
                    }

                }
            }, delay);
        } else {
            if (closeLayout != null) {
                closeLayout.setVisibility(View.VISIBLE);
            }
        }
        if (subStyle == 15) {
            //底部弹出动画
            View dialogContent = contentView.findViewById(R.id.dialog_layout);
            // Style 15 slides the dialog up from one screen height below to its resting place over
            // 500ms.
            animator = ObjectAnimator.ofFloat(dialogContent, "translationY", screenHeight, 0);
            animator.setDuration(500);
            animator.start();
        } else {
            //设置下载按钮播放动画效果
            AnimatorSet scaleAnimator = new AnimatorSet();
            // Each axis pulses 1 → 0.8 → 1 and repeats forever.
            ObjectAnimator scaleAnimatorX = ObjectAnimator.ofFloat(actionButton, "scaleX", 1f, 0.8f, 1f);
            ObjectAnimator scaleAnimatorY = ObjectAnimator.ofFloat(actionButton, "scaleY", 1f, 0.8f, 1f);
            scaleAnimatorX.setRepeatCount(ObjectAnimator.INFINITE);
            scaleAnimatorY.setRepeatCount(ObjectAnimator.INFINITE);
            //循环动画持续时间
            scaleAnimator.setDuration(1000);
            scaleAnimator.play(scaleAnimatorX).with(scaleAnimatorY);
            // Kept in the shared animator field so the base class can reach it.
            animator = scaleAnimator;
            animator.start();
        }

    }

    @Override
    public void onClick() {
        super.onClick();
        //样式19和20和21点击后还原关闭按钮大小
        try {
            if (subStyle == 19 || subStyle == 20 || subStyle == 21) {
                int width = DensityUtils.dp2px(getContext(), 25);
                ViewGroup.LayoutParams vlp = closeView.getLayoutParams();
                vlp.width = width;
                vlp.height = width;
                closeView.setLayoutParams(vlp);
                Logger.d(TAG, "关闭按钮点击范围还原" + 25 + "dp");
            }
        }catch (Exception e){
        }

    }

    /**
     * Adds background layers under the media, using a given bitmap or an image URL. These layers
     * are a full-size image and a blur drawable on top; the caller adds the real media afterwards,
     * so it sits above them. Depends on orientation having been set by adjustMediaLayout.
     */
    private void setMediaBackground(RatioFrameLayout parent, Bitmap image) {
        if (image != null) {
            float imageWidth = image.getWidth();
            float imageHeight = image.getHeight();
            if (orientation == 1) {
                if (subStyle >= 9 && subStyle <= 17) {
                    //设置背景图片和模糊背景
                    ImageView bgImageView = createImageView(getContext(), image);
                    parent.addView(bgImageView, new FrameLayout.LayoutParams(-1, -1));
                    //蒙一层灰色
                    ImageView v = new ImageView(getContext());
                    v.setScaleType(ImageView.ScaleType.FIT_XY);
                    v.setImageResource(R.drawable.blur);
                    parent.addView(v, new FrameLayout.LayoutParams(-1, -1));
                } else {
                    //比例小于5:3 或图片较小时，按5:3比例裁剪显示
                    if (imageWidth / imageHeight < 1.6666666f || imageWidth < 150 || imageHeight < 150) {
                        Logger.d(TAG, "screenOrientation is SCREEN_ORIENTATION_PORTRAIT, ratio=" + 1.6666666f);
                        parent.setRatio(1.6666666f);
                        ImageView closeUpImg = createImageView(getContext(), image);
                        closeUpImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        parent.addView(closeUpImg, new FrameLayout.LayoutParams(-1, -1));
                        //蒙一层灰色
                        ImageView v = new ImageView(getContext());
                        v.setScaleType(ImageView.ScaleType.FIT_XY);
                        v.setImageResource(R.drawable.blur);
                        parent.addView(v, new FrameLayout.LayoutParams(-1, -1));
                    }
                }
            } else {
                //横屏 设置背景和模糊背景
                ImageView bgImageView = createImageView(getContext(), image);
                parent.addView(bgImageView, new FrameLayout.LayoutParams(-1, -1));
                //蒙一层灰色
                ImageView v = new ImageView(getContext());
                v.setScaleType(ImageView.ScaleType.FIT_XY);
                v.setImageResource(R.drawable.blur);
                parent.addView(v, new FrameLayout.LayoutParams(-1, -1));
            }
        } else {
            String imgUrl = getImageUrl();
            if (!TextUtils.isEmpty(imgUrl)) {
                final ImageView bgImage = createImageView(getContext(), null);
                parent.addView(bgImage, new FrameLayout.LayoutParams(-1, -1));
                //蒙一层灰色
                ImageView v = new ImageView(getContext());
                v.setScaleType(ImageView.ScaleType.FIT_XY);
                v.setImageResource(R.drawable.blur);
                parent.addView(v, new FrameLayout.LayoutParams(-1, -1));
                loadImage(imgUrl, new com.brilavan.core.common.picture.BitmapLoader.LoadCallback() {
                    @Override
                    public void onFailure(String uri, String msg) {
                        // The callback may arrive after adParam is cleared, in which case nothing
                        // is changed.
                        if (adParam == null) {
                            Logger.e("ad-manager", "loadImage error adParam is null");
                            return;
                        }
                        Logger.d(TAG, "load bgimg failed: " + msg);
                        parent.setBackgroundColor(Color.parseColor("#80000000"));
                    }

                    @Override
                    public void onSuccess(String uri, Bitmap bitmap) {
                        if (adParam == null) {
                            Logger.e("ad-manager", "loadImage error adParam is null");
                            return;
                        }
                        if (bitmap == null) {
                            Logger.d(TAG, "load bgimg failed: " + "bitmap is null");
                            parent.setBackgroundColor(Color.parseColor("#80000000"));
                            return;
                        }
                        Logger.d(TAG, "load bgimg Success");
                        // The downloaded bitmap is also stored on the ad data.
                        adData.setBitmap(bitmap);
                        bgImage.setImageBitmap(bitmap);
                    }
                });
            } else {
                // No image source at all, so only the translucent colour backs the media.
                parent.setBackgroundColor(Color.parseColor("#80000000"));
            }
        }
        Logger.d(TAG, "setMediaBG end");
    }

    /**
     * The close view closes the ad, and the action button gets the base class download handling.
     */
    private void bindListeners() {
        closeView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                close();
            }
        });
        setDownloadListener(actionButton);
        // An empty listener makes the backdrop clickable, so taps outside the dialog are consumed
        // and do not reach views underneath.
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
    }


    @Override
    protected void setImageViewParams(Bitmap bitmap) {
        ImageView originImage = new ImageView(getContext());
        originImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        originImage.setImageBitmap(bitmap);
        originImage.setId(R.id.img_big);
        int bmpW = bitmap.getWidth();
        int bmpH = bitmap.getHeight();
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(-1, -1);
        flp.gravity = Gravity.CENTER;
        //宽高相等的小图按原尺寸显示
        if (bmpW == bmpH && (bmpW < 150 || bmpH < 150)) {
            flp.width = bmpW;
            flp.height = bmpH;
        }

        if (subStyle >= 9 && subStyle <= 17) {
            if (subStyle == 15) {
                int v = DensityUtils.dp2px(getContext(), 4);
                int h = DensityUtils.dp2px(getContext(), 2);
                originImage.setPadding(h, v, h, v);
                originImage.setBackgroundResource(R.drawable.plaque_media_bg15);
            }
        } else {
            //根据图片宽高比例设置mediaViewContainer 的比例
            float r = bmpW * 1.0f / bmpH;
            if (r == 0) {
                mediaContainer.setRatio(1.6f);
            } else {
                mediaContainer.setRatio(r);
            }
        }
        Logger.d(TAG, "substyle=" + subStyle + " -- Ratio=" + mediaContainer.getRatio());

        if (subStyle != 15) {
            // A mutable RGB_565 copy is stored on the ad data and used for the background; the
            // original bitmap stays in the foreground image.
            Bitmap cloneBitmap = bitmap.copy(Bitmap.Config.RGB_565, true);
            adData.setBitmap(cloneBitmap);
            setMediaBackground(mediaContainer, cloneBitmap);
        }
        // Added after the background layers, so the image is drawn above the blur overlay.
        mediaContainer.addView(originImage, flp);
        //广告LOGO的位置
        FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(-2, -2);
        lp2.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        // Added last so the logo sits above the image.
        mediaContainer.addView(logoLayout, lp2);
        setGGLogo(logoLayout);
    }

    @Override
    protected void setMediaViewParams(View mediaView) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -1);
        lp.gravity = Gravity.CENTER;
        mediaContainer.setRatio(1.6f);
        Logger.d(TAG, "createView has mediaView, ratio=" + 1.6f);
        setMediaBackground(mediaContainer, adData.getMediaBitmap());
        mediaContainer.addView(mediaView, lp);
        FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(-2, -2);
        lp2.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        mediaContainer.addView(logoLayout, lp2);
        setGGLogo(logoLayout);
        if (subStyle == 15) {
            setDialog15TopLayoutParams(mediaContainer);
        }
    }

    /**
     * Style 15 only: the media container moves down 44dp more, and the top section wraps its
     * content while the bottom section fills the rest. Each call adds another 44dp, since the
     * margin is incremented.
     */
    private void setDialog15TopLayoutParams(RatioFrameLayout parent) {
        //原生插屏的样式15
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)parent.getLayoutParams();
        lp.topMargin += DensityUtils.dp2px(getContext(), 44);
        parent.setLayoutParams(lp);

        RelativeLayout topLayout = contentView.findViewById(R.id.top_layout);
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)topLayout.getLayoutParams();
        p.height = LayoutParams.WRAP_CONTENT;
        // Weight 0 stops the top section from taking shared space, so it wraps its content.
        p.weight = 0;
        topLayout.setLayoutParams(p);

        RelativeLayout bottomLayout = contentView.findViewById(R.id.bottom_layout);
        LinearLayout.LayoutParams p2 = (LinearLayout.LayoutParams)bottomLayout.getLayoutParams();
        p2.height = LayoutParams.MATCH_PARENT;
        bottomLayout.setLayoutParams(p2);
    }
}
