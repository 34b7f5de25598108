package com.brilavan.ad.nat;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brilavan.ad.common.AdParam;
import com.brilavan.core.common.utils.Logger;
import com.brilavan.core.kinetic.common.param.Utils;

import java.util.List;

/**
 * One loaded native ad: texts, pictures, media view and the network's own object, tied to the ad
 * item it was loaded for. The native views render it; the network registers their views through
 * the ViewBinder it set.
 */
public class NativeData {
    /**
     * Fixed for the object's life. Id, code, params and open type are all read through the item,
     * so setParam writes into the item itself.
     */
    private final AdParam adParam;
    private String title;
    private String desc;
    private String buttonText;
    private String iconUrl;
    private String renderType;
    private Bitmap logo;
    private Bitmap bitmap;
    private List<String> imageList;
    private View mediaView;
    private View adView;
    private View widgetView;
    private Object sourceData;
    private ViewBinder viewBinder;
    private DownloadListener downloadListener;

    /**
     * Registers the rendered views with the network (clicks, exposure).
     */
    public interface ViewBinder {
        void bindView(NativeAdHolder holder, List<View> clickViews, FrameLayout.LayoutParams layoutParams);
    }

    public interface DownloadListener {
        void onDownloadStart(int progress, String appName);

        void onProgress(int progress);

        void onInstalled();

        void onDownloadFinished();

        /**
         * The only optional callback. Because of this default, the button listener in
         * BaseNativeView leaves the button at its last text when a download fails.
         */
        default void onDownloadFailed(int code, String message) {
        }
    }

    public interface VideoListener {
        void onVideoLoad();

        void onVideoError(int code, String message);

        void onVideoAdStartPlay();

        void onVideoAdComplete();

        void onVideoAdPaused();
    }

    /**
     * Video events of the media view: logged, and an error is the item's open failure.
     */
    private final VideoListener videoListener = new VideoListener() {
        @Override
        public void onVideoLoad() {
            Logger.d("ad-manager", "native video loaded, id=" + getId());
        }

        @Override
        public void onVideoError(int code, String message) {
            // Any video error fails the item's open, with the code turned into text, e.g. 5002
            // becomes "5002".
            adParam.onOpenFailSimple(code + "", message);
        }

        @Override
        public void onVideoAdStartPlay() {
            Logger.d("ad-manager", "native video start, id=" + getId());
        }

        @Override
        public void onVideoAdComplete() {
            Logger.d("ad-manager", "native video complete, id=" + getId());
        }

        @Override
        public void onVideoAdPaused() {
            Logger.d("ad-manager", "native video paused, id=" + getId());
        }
    };

    /**
     * The context is not kept; only the item is.
     */
    public NativeData(Context context, AdParam adParam) {
        this.adParam = adParam;
    }

    public AdParam getAdParam() {
        return adParam;
    }

    public int getId() {
        return adParam.getId();
    }

    public String getCode() {
        return adParam.getCode();
    }

    public String getParam(String key) {
        return adParam.getParam(key);
    }

    public void setParam(String key, String value) {
        adParam.putParam(key, value);
    }

    public int getSubStyle() {
        return adParam.getSubStyle();
    }

    /**
     * How the item is opened: "plaque", "banner", "msg", ...
     */
    public String getViewStyle() {
        return adParam.getOpenType();
    }

    public String getPlatform() {
        return adParam.getAgent();
    }

    /**
     * The same for every item: this is the device brand, not the ad network.
     */
    public String getPhoneBrand() {
        return Utils.get_brand();
    }

    public void onOpenFailSimple(String code, String message) {
        adParam.onOpenFailSimple(code, message);
    }

    /**
     * Unlike onOpenFailSimple, this keeps the network's codes and the agent's codes apart, as
     * AdError does.
     */
    public void reportError(String networkCode, String networkMessage, String agentCode, String agentMessage) {
        adParam.onOpenFailWithError(networkCode, networkMessage, agentCode, agentMessage);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    /**
     * "SignleImg", "GroupImgs", "video" or "model".
     */
    public void setRenderType(String renderType) {
        this.renderType = renderType;
    }

    public Bitmap getLogo() {
        return logo;
    }

    public void setLogo(Bitmap logo) {
        this.logo = logo;
    }

    public List<String> getImageList() {
        return imageList;
    }

    public void setImageList(List<String> imageList) {
        this.imageList = imageList;
    }

    /**
     * The first picture of the image list, null when there is none.
     */
    public String getImageUrl() {
        // Guards against both a null and an empty list, so callers only need to check for null.
        return imageList != null && !imageList.isEmpty() ? imageList.get(0) : null;
    }

    public Bitmap getMediaBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public View getMediaView() {
        return mediaView;
    }

    public void setMediaView(View mediaView) {
        this.mediaView = mediaView;
    }

    /**
     * A view the network rendered completely (express ads); shown in place of the media.
     */
    public View getAdView() {
        return adView;
    }

    public void setAdView(View adView) {
        this.adView = adView;
    }

    /**
     * The media inside the network's widget frame; shown in place of the plain media view.
     */
    public View getWidgetView() {
        return widgetView;
    }

    public void setWidgetView(View widgetView) {
        this.widgetView = widgetView;
    }

    public Object getSourceData() {
        return sourceData;
    }

    public void setSourceData(Object sourceData) {
        this.sourceData = sourceData;
    }

    /**
     * The network sets this before the views are shown. Without it, bindViews does nothing and
     * clicks stay with the view's own listeners.
     */
    public void setViewBinder(ViewBinder viewBinder) {
        this.viewBinder = viewBinder;
    }

    /**
     * Hands the rendered views to the network's binder, if it set one.
     */
    public void bindViews(ViewGroup root, List<View> clickViews, FrameLayout.LayoutParams layoutParams) {
        if (viewBinder != null) {
            // A new holder wraps the root on each call; nothing of it is kept here.
            viewBinder.bindView(new NativeAdHolder(root), clickViews, layoutParams);
        }
    }

    public DownloadListener getDownloadListener() {
        return downloadListener;
    }

    /**
     * BaseNativeView.setDownloadListener installs a listener that drives the button text; setting
     * another one here replaces it.
     */
    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    public VideoListener getVideoListener() {
        return videoListener;
    }
}
