package com.ad.gdt;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.norneVio.GDTnativeAD.GDTImageView;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.brilavan.ad.nat.NativeData;
import com.brilavan.core.common.display.DensityUtils;
import com.brilavan.core.common.utils.Logger;
import com.brilavan.core.kinetic.manager.CoreManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Fills size and widget details on an AdParam from the ad SDK's native data. All views are built
 * on the application context taken from CoreManager, not on an Activity.
 */
public class NativeAdHelper {

    /*
     * 创建mediaView, 已有mediaView时直接使用, 否则优先从图片集合中随机取一张,
     * 获取不到,再使用单张图片
     * */
    private static View getMediaView(NativeData adParam) {
        View view = adParam.getMediaView();
        if (view == null) {
            List<String> imageList = adParam.getImageList();
            String imageUrl;
            if (imageList != null && !imageList.isEmpty()) {
                // nextInt's bound is the list size, so the index is always valid. For example,
                // with 3 images the index is 0, 1 or 2.
                int index = new Random().nextInt(imageList.size());
                Logger.d("ad-gdt", "getMediaView, size:" + imageList.size() + ", index:" + index);
                imageUrl = imageList.get(index);
            } else {
                // May pass a null URL on to the image view when the ad has no single image either.
                imageUrl = adParam.getImageUrl();
            }

            GDTImageView imageView = new GDTImageView(CoreManager.instance().getApplication());
            // FIT_XY stretches the image to the container, so the aspect ratio is not kept.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageUrl(imageUrl);
            view = imageView;
        }

        return view;
    }

    /**
     * Inflates the widget layout, puts the media view into its media frame, and hands type and url
     * to the widget image view. There is no parent, so the caller must attach the returned view.
     */
    private static View createWidgetView(NativeData adParam, String url, int type) {
        View view = LayoutInflater.from(CoreManager.instance().getApplication()).inflate(R.layout.gdt_native_render_widget, null);
        FrameLayout mediaLayout = view.findViewById(R.id.gdt_media_layout);
        GDTImageView imageView = view.findViewById(R.id.gdt_widget_iv);

        View mediaView = getMediaView(adParam);
        // The media view returned by getMediaView may already belong to another parent. Adding it
        // here requires that it has none.
        mediaLayout.addView(mediaView);
        imageView.setImageType(type);
        imageView.setImageUrl(url);
        return view;
    }

    /*
     * 根据view计算size, 并写入配置的宽高
     * */
    public static void wrapExpressSize(NativeData adParam, NativeExpressADView adView) {
        String msg;
        if (adParam != null && adView != null) {
            if (adView.getChildCount() <= 0) {
                msg = "wrapMsgModel error, view child count <= 0";
            } else {
                // Assumes the first child carries FrameLayout.LayoutParams, or the cast throws.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) adView.getChildAt(0).getLayoutParams();
                int w = params.width;
                int h = params.height;
                // Rejects MATCH_PARENT and WRAP_CONTENT, which are negative constants, so only
                // fixed pixel sizes are stored.
                if (w > 0 && h > 0) {
                    // Margins are included. For example, a width of 600 px with margins of 20 px
                    // on each side is stored as 640 px converted to dp.
                    w += params.leftMargin + params.rightMargin;
                    h += params.topMargin + params.bottomMargin;
                    HashMap<String, String> map = adParam.getAdParam().getParams();
                    // A null value map skips the write silently, but the success message is still
                    // logged.
                    if (map != null) {
                        map.put("width", String.valueOf(DensityUtils.px2dp(CoreManager.instance().getApplication(), w)));
                        map.put("height", String.valueOf(DensityUtils.px2dp(CoreManager.instance().getApplication(), h)));
                    }
                    msg = "wrapMsgModel, width:" + w + ",height:" + h;
                } else {
                    msg = "wrapMsgModel error, width or height <= 0, w:" + w + ",h:" + h;
                }
            }

        } else {
            msg = "wrapMsgModel error, data or view is null";
        }
        Logger.d("ad-gdt", msg);
    }

    /**
     * Builds the widget view only when extra info holds a map under "widget_info" whose "url" is a
     * String. Any other shape returns early with a log message.
     */
    public static void loadWidgetInfo(NativeData adParam, NativeUnifiedADData adData) {
        if (adParam == null || adData == null) {
            Logger.log("ad-gdt", "loadWidgetInfo error, params is null bean:" + adParam + ",adData:" + adData);
            return;
        }
        Map<String, Object> extraInfo = adData.getExtraInfo();
        if (extraInfo == null) {
            Logger.log("ad-gdt", "loadWidgetInfo error, extraInfo is null");
            return;
        }

        Object widgetInfo = extraInfo.get("widget_info");
        if (!(widgetInfo instanceof Map)) {
            Logger.log("ad-gdt", "loadWidgetInfo error, widgetInfo is null, " + widgetInfo);
            return;
        }

        Map map = (Map) widgetInfo;
        Object urlObj = map.get("url");
        if (!(urlObj instanceof String)) {
            Logger.log("ad-gdt", "loadWidgetInfo error, url is null, " + urlObj);
            return;
        }

        // Unboxes "type" directly, so that entry must be present and hold an Integer.
        int type = (int) map.get("type");
        // Only type 2 maps to image type 1. Every other value maps to 0.
        int resultType = (type == 2) ? 1 : 0;
        String url = (String) urlObj;

        View widgetView = createWidgetView(adParam, url, resultType);
        adParam.setWidgetView(widgetView);
    }

    /*
     * 取出adData中的size, 并写入配置的宽高
     * */
    public static void wrapNativeSize(NativeData adParam, NativeUnifiedADData adData) {
        String msg;
        if (adParam != null && adData != null) {
            int w = adData.getPictureWidth();
            int h = adData.getPictureHeight();

            if (w > 0 && h > 0) {
                HashMap<String, String> map = adParam.getAdParam().getParams();
                if (map != null) {
                    map.put("width", String.valueOf(DensityUtils.px2dp(CoreManager.instance().getApplication(), w)));
                    map.put("height", String.valueOf(DensityUtils.px2dp(CoreManager.instance().getApplication(), h)));
                }
                msg = "wrapMsgNative, width:" + w + ",height:" + h;
            } else {
                msg = "wrapMsgNative error, width or height <= 0, w:" + w + ",h:" + h;
            }
        } else {
            msg = "wrapMsgNative error, data or view is null";
        }
        Logger.d("ad-gdt", msg);
    }
}
