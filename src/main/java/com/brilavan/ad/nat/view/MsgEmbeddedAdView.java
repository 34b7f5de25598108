/*
 * Places a native ad over an existing screen using rectangles given as JSON in the ad's
 * "view_json" parameter: one for the media and one or two clickable areas. initViews builds a root
 * that holds the media container, a click mask and a button in that stacking order, and registers
 * their ids with the ViewBinder. layoutViews parses the JSON, sizes this view to the bounding box
 * of all the rectangles, and positions each child relative to that box. The logo and the click
 * views are set up whether or not the JSON is usable.
 */
package com.brilavan.ad.nat.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.appcleaner.applock.msg_style.R;
import com.brilavan.ad.nat.NativeData;
import com.brilavan.ad.nat.binder.ViewBinder;
import com.brilavan.ad.nat.base.BaseNativeView;
import com.brilavan.core.common.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgEmbeddedAdView extends BaseNativeView {
    private FrameLayout rootLayout;
    private FrameLayout mediaContainer;
    /**
     * Transparent unless the JSON gives a color; it covers the first click rectangle.
     */
    private View clickMask;
    /**
     * Transparent unless the JSON gives a color; it covers the second click rectangle, or the
     * first one when only one is given.
     */
    private TextView dialogButton;
    private LinearLayout logoLayout;

    public MsgEmbeddedAdView(@NonNull Context context, NativeData adParam) {
        super(context, adParam);
        Logger.info("NativeEmbeddedAdView", "NativeEmbeddedAdView -- NativeAdData:" + adParam);
    }

    @Override
    protected String getAdTag() {
        return "msg";
    }

    @Override
    protected void initViews() {
        mediaContainer = new FrameLayout(getContext());
        clickMask = new View(getContext());
        dialogButton = new TextView(getContext());
        rootLayout = new FrameLayout(getContext());

        logoLayout = new LinearLayout(getContext());
        logoLayout.setOrientation(LinearLayout.HORIZONTAL);

        // The adding order sets the stacking: the button is drawn above the mask, and the mask
        // above the media.
        rootLayout.addView(mediaContainer);
        rootLayout.addView(clickMask);
        rootLayout.addView(dialogButton);
        addView(rootLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        mediaContainer.setId(R.id.fl_mediaViewContainer);
        clickMask.setId(R.id.dialog_layout);
        dialogButton.setId(R.id.dialog_btn);
        clickMask.setBackgroundColor(Color.TRANSPARENT);
        dialogButton.setBackgroundColor(Color.TRANSPARENT);
        logoLayout.setId(R.id.logo_view);

        // 绑定视图区域
        ViewBinder viewBinder = new ViewBinder(rootLayout);
        viewBinder.setButtonId(R.id.dialog_btn);
        viewBinder.setMediaViewId(R.id.fl_mediaViewContainer);
        viewBinder.setLogoId(R.id.logo_view);
        this.binding = viewBinder;
    }

    @Override
    protected boolean layoutViews() {
        try {
            // The JSON holds "showRect" as an object and "clickRect" as an array of objects with
            // x, y, w, h and color. Nothing is laid out unless showRect exists and clickRect has
            // at least one entry.
            String json = adParam.getParam("view_json");
            JSONObject jsonObject = new JSONObject(json);
            Logger.info("NativeEmbeddedAdView", "NativeEmbeddedAdView -- showAd json:" + json);
            JSONObject showRect = jsonObject.optJSONObject("showRect");
            JSONArray clickRect = jsonObject.optJSONArray("clickRect");
            if (clickRect != null && clickRect.length() > 0 && showRect != null) {
                JSONObject clickJson = clickRect.optJSONObject(0);
                JSONObject buttonJson = null;
                if (clickRect.length() > 1) {
                    buttonJson = clickRect.optJSONObject(1);
                    if (buttonJson != null) {
                        String color = buttonJson.optString("color");
                        // A color is applied only when it contains '#'. Color.parseColor throws
                        // IllegalArgumentException on a malformed value, which the catch below
                        // takes, and any layout steps after that point are skipped.
                        if (!TextUtils.isEmpty(color) && color.contains("#")) {
                            dialogButton.setBackgroundColor(Color.parseColor(color));
                        }
                    }
                }
                String color = clickJson.optString("color");
                if (!TextUtils.isEmpty(color) && color.contains("#")) {
                    clickMask.setBackgroundColor(Color.parseColor(color));
                }

                // Missing coordinates read as 0 through optInt.
                int clickx = clickJson.optInt("x");
                int clicky = clickJson.optInt("y");
                int clickw = clickJson.optInt("w");
                int clickh = clickJson.optInt("h");
                int clickMaxX = clickx + clickw;
                int clickMaxY = clicky + clickh;

                int button_x;
                int button_y;
                int button_w;
                int button_h;
                int button_MaxX;
                int button_MaxY;
                if (buttonJson != null) {
                    button_x = buttonJson.optInt("x");
                    button_y = buttonJson.optInt("y");
                    button_w = buttonJson.optInt("w");
                    button_h = buttonJson.optInt("h");
                    button_MaxX = button_x + button_w;
                    button_MaxY = button_y + button_h;
                } else {
                    button_x = clickx;
                    button_y = clicky;
                    button_w = clickw;
                    button_h = clickh;
                    button_MaxX = clickMaxX;
                    button_MaxY = clickMaxY;
                }

                int showx = showRect.optInt("x");
                int showy = showRect.optInt("y");
                int showw = showRect.optInt("w");
                int showh = showRect.optInt("h");

                // The view's box is the union of the three rectangles. E.g. click (10, 300, 200,
                // 50), show (0, 100, 300, 200) and no button give minx 0, miny 100, maxX 300 and
                // maxY 350, so the view is 300 x 250.
                int minx = Math.min(Math.min(clickx, button_x), showx);
                int miny = Math.min(Math.min(clicky, button_y), showy);

                int maxX = Math.max(Math.max(clickMaxX, button_MaxX), showx + showw);
                int maxY = Math.max(Math.max(clickMaxY, button_MaxY), showy + showh);

                int w = maxX - minx;
                int h = maxY - miny;

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
                // The view is placed by margins in its parent, so the JSON coordinates are taken
                // as relative to that parent's top-left corner.
                params.topMargin = miny;
                params.leftMargin = minx;
                setLayoutParams(params);

                FrameLayout.LayoutParams clickParams = new FrameLayout.LayoutParams(clickw, clickh);
                // Children are offset by the box origin; in the example above the mask sits at
                // left 10, top 200.
                clickParams.topMargin = clicky - miny;
                clickParams.leftMargin = clickx - minx;
                clickMask.setLayoutParams(clickParams);

                FrameLayout.LayoutParams btnParams = new FrameLayout.LayoutParams(button_w, button_h);
                btnParams.topMargin = button_y - miny;
                btnParams.leftMargin = button_x - minx;
                dialogButton.setLayoutParams(btnParams);

                FrameLayout.LayoutParams showParams = new FrameLayout.LayoutParams(showw, showh);
                showParams.topMargin = showy - miny;
                // In the same example the media sits at left 0, top 0 and fills the top 200 px of
                // the box.
                showParams.leftMargin = showx - minx;
                mediaContainer.setLayoutParams(showParams);
            }
        } catch (JSONException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        // This runs even when the JSON failed, so the logo always sits in the bottom-right corner
        // of the media container.
        FrameLayout.LayoutParams gglogoParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        gglogoParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        mediaContainer.addView(logoLayout, gglogoParams);
        setGGLogo(logoLayout);
        // All three areas are registered as click views, even when they were never positioned.
        clickViews.add(clickMask);
        clickViews.add(mediaContainer);
        clickViews.add(dialogButton);
        return true;
    }

    @Override
    protected void setImageViewParams(Bitmap bitmap) {
        ImageView mediaBig = new ImageView(getContext());
        mediaBig.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The image gets the img_big id and is centered, filling the media rectangle with
        // FIT_CENTER.
        mediaBig.setId(R.id.img_big);
        mediaBig.setImageBitmap(bitmap);
        FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParam.gravity = Gravity.CENTER;
        mediaContainer.addView(mediaBig, layoutParam);
    }

    @Override
    protected void setMediaViewParams(View mediaView) {
        // The media view fills the media rectangle, centered.
        FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParam.gravity = Gravity.CENTER;
        mediaContainer.addView(mediaView, layoutParam);
    }
}
