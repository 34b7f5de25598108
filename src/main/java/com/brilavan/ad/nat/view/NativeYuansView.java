/*
 * Hosts a native ad in one of three shapes chosen by the ad's view style. A banner is built in
 * code around a media container. A plaque tints the whole view half-transparent black. A message
 * box placed at the given coordinates is used for any other style. initViews builds the view tree
 * and binder. showAdView then sizes and decorates the view per style and per ad platform, using
 * the screen size from DeviceUtils. The image or media setters add content to the centred media
 * container.
 */
package com.brilavan.ad.nat.view;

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
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.appcleaner.applock.msg_style.R;
import com.brilavan.ad.common.AdCoordinator;
import com.brilavan.ad.nat.NativeData;
import com.brilavan.ad.nat.base.BaseNativeView;
import com.brilavan.ad.nat.binder.ViewBinder;
import com.brilavan.ad.widget.RatioFrameLayout;
import com.brilavan.core.common.display.DensityUtils;
import com.brilavan.core.common.view.ViewUtils;
import com.brilavan.core.common.utils.DeviceUtils;
import com.brilavan.core.common.utils.Logger;
import com.brilavan.core.common.utils.ScreenSize;
import com.brilavan.core.kinetic.adconfig.VigameConfig;
import com.brilavan.core.kinetic.manager.CoreManager;

import media.view.core.util.MediaViewHelper;

public class NativeYuansView extends BaseNativeView {
    private String logTag = "NativeYuansView";
    /**
     * Set from the view style in initViews. showAdView switches on it and renames any unknown
     * style to msg.
     */
    private String adStyle;//广告样式类型

    private ViewGroup rootView; //根布局
    /**
     * These exist only in the inflated layout and stay null for banners.
     */
    private ImageView closeButton, closeButton2; //关闭按钮
    private RatioFrameLayout mediaContainer;  //媒体view
    private RelativeLayout plaqueContainer;//插屏布局


    public NativeYuansView(@NonNull Context context, NativeData adParam) {
        super(context, adParam);
    }

    //关闭按钮关闭广告，拦截背景点击
    private void bindClicks() {
        if (closeButton != null) {
            closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    close();
                }
            });
        }
        if (closeButton2 != null) {
            closeButton2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    close();
                }
            });
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    @Override
    protected String getStyle() {
        return adParam.getViewStyle();
    }

    @Override
    protected void initViews() {
        // Both branches start with WRAP_CONTENT params, which showAdView later replaces through
        // setLayoutParams.
        FrameLayout.LayoutParams params;
        adStyle = adParam.getViewStyle();
        // A banner is a white frame around a media container created in code, so it has no close
        // buttons or plaque container.
        if (TextUtils.equals(adStyle, "banner")) {
            rootView = new FrameLayout(getContext());
            rootView.setBackgroundColor(Color.WHITE);
            mediaContainer = new RatioFrameLayout(getContext());
            rootView.addView(mediaContainer);
            params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        } else {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            rootView = (ViewGroup) inflater.inflate(R.layout.native_yuans_view, null);
            plaqueContainer = rootView.findViewById(R.id.dialog_layout);
            mediaContainer = rootView.findViewById(R.id.fl_mediaViewContainer);
            closeButton = rootView.findViewById(R.id.close_view);
            closeButton2 = rootView.findViewById(R.id.close_view2);
            params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        ViewBinder builder = new ViewBinder(rootView);
        builder.setMediaViewId(R.id.fl_mediaViewContainer);
        this.binder = builder;
        bindClicks();
        clickViews.add(plaqueContainer);
        clickViews.add(mediaContainer);
        params.gravity = Gravity.CENTER;
        addView(rootView, params);
    }

    @Override
    protected boolean showAdView() {
        ScreenSize screenSize = DeviceUtils.getScreenSize(AdCoordinator.getAdManager().getApplication());
        int width = Integer.parseInt(adParam.getParam("width"));
        int height = Integer.parseInt(adParam.getParam("height"));
        int x = Integer.parseInt(adParam.getParam("x"));
        int y = Integer.parseInt(adParam.getParam("y"));
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -2);
        Logger.debug(logTag, "showAd id=" + adParam.getId());
        try {
            String platform = "";
            if (!TextUtils.isEmpty(adParam.getPlatform())) {
                platform = adParam.getPlatform().toLowerCase();
            }
            switch (adStyle) {
                case "plaque":
                    // A plaque fills the parent over a half-transparent black backdrop. On
                    // kuaishou, the dialog becomes a square as wide as the screen.
                    int padding = DensityUtils.dp2px(getContext(), 10);
                    params.height = LayoutParams.MATCH_PARENT;

                    setBackgroundColor(Color.parseColor("#80000000"));
                    if (TextUtils.equals(platform, "kuaishou")) {
                        ViewGroup.LayoutParams layoutParams = plaqueContainer.getLayoutParams();
                        layoutParams.height = layoutParams.width = screenSize.getWidth();
                        plaqueContainer.setLayoutParams(layoutParams);
                    }
                    // These platforms give the dialog a 10 dp padded frame and one of two close
                    // treatments, chosen by the configured orientation. Orientation 0 shows
                    // closeButton2; any other value shows the separator line plus closeButton.
                    if (TextUtils.equals(platform, "gdt") || TextUtils.equals(platform, "headline") || TextUtils.equals(platform, "dnwx")) {
                        plaqueContainer.setPadding(padding, padding, padding, padding);
                        plaqueContainer.setBackgroundResource(R.drawable.plaque_bg9);
                        if (VigameConfig.getInstance().getOrientation() == 0) {
                            closeButton2.setVisibility(View.VISIBLE);
                        } else {
                            //显示关闭线
                            rootView.findViewById(R.id.img_line).setVisibility(View.VISIBLE);
                            closeButton.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case "banner":
                    // A banner replaces the default params entirely: full width, content height,
                    // centred.
                    params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER;
                    break;
                default: {
                    // Any other style is treated as msg. The overflow rule compares y plus height.
                    // With screen height 1920, y 1500 and height 600, width becomes 420 and x
                    // centres it, while height stays 600.
                    adStyle = "msg";
                    if (y + height > screenSize.getHeight() && y <= screenSize.getHeight()) {
                        //位置超了
                        width = screenSize.getHeight() - y;
                        x = (screenSize.getWidth() - width) / 2;
                    } else if (y > screenSize.getHeight()) {
                        adParam.reportError("-19", "y值大于屏幕高", "", "");
                        return false;
                    }
                    if (TextUtils.equals(platform, "vivo")) {
                        // vivo enforces a 240 dp minimum square. At density 3, a width of 600 px
                        // is raised to 720 px on both sides.
                        if (width < DensityUtils.dp2px(CoreManager.instance().getContext(), 240)) {
                            height = width = DensityUtils.dp2px(CoreManager.instance().getContext(), 240);
                        }
                    }
                    params.width = width;
                    params.height = height;
                    params.topMargin = y;
                    params.leftMargin = x;
                    // kuaishou sets the height to 0.9 of the width on both this view's params and
                    // the root's; width 600 gives 540. The cast relies on the root having
                    // FrameLayout params from addView in initViews.
                    if (TextUtils.equals(platform, "kuaishou")) {
                        FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) rootView.getLayoutParams();
                        // 高度为方形宽度的0.9
                        int backAdLength = (int) (width * 0.9);
                        params.height = p.height = backAdLength;
                        rootView.setLayoutParams(p);
                    }
                    // Writes back the clamped and vivo-adjusted width, height and position.
                    adParam.setParam("width", width + "");
                    adParam.setParam("height", height + "");
                    adParam.setParam("x", x + "");
                    adParam.setParam("y", y + "");
                    // headline and gdt get a 5 dp padded frame and closeButton2.
                    if (TextUtils.equals(platform, "headline") || TextUtils.equals(platform, "gdt")) {
                        int dp5 = DensityUtils.dp2px(getContext(), 5);
                        plaqueContainer.setPadding(dp5, dp5, dp5, dp5);
                        plaqueContainer.setBackgroundResource(R.drawable.plaque_bg9);
                        closeButton2.setVisibility(View.VISIBLE);
                    }
                    ViewGroup.LayoutParams mediaParams = mediaContainer.getLayoutParams();
                    // Both orientations fill the width; portrait also fixes the media area to a
                    // 1:1 ratio.
                    if (!ViewUtils.isPortrait(CoreManager.instance().getActivity())) {
                        mediaParams.width = -1;
                    } else {
                        //竖屏时按1:1比例铺满宽度
                        mediaParams.width = -1;
                        mediaContainer.setRatio(1.0f);
                        mediaContainer.setScreenOrientation(0);
                    }
                    mediaContainer.setLayoutParams(mediaParams);
                    break;
                }
            }
            setLayoutParams(params);
            return true;
        } catch (Exception e) {
            adParam.reportError("-19", "add view failed", "", "");
            Logger.error(logTag, "showAd id=" + adParam.getId() + " error", e);
            return false;
        }
    }

    @Override
    protected void setImageViewParams(Bitmap pic) {
        // Images take the full media width and their own height, centred and scaled with
        // FIT_CENTER.
        ImageView bigImg = new ImageView(getContext());
        bigImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
        bigImg.setImageBitmap(pic);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        mediaContainer.addView(bigImg, layoutParams);
    }

    @Override
    protected void setMediaViewParams(View mediaView) {
        // The media view is added centred at its own size, then passed to MediaViewHelper.adjust
        // once attached.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        mediaContainer.addView(mediaView, params);
        MediaViewHelper.adjust(mediaView);
    }


}
