package com.norneVio.GDTnativeAD;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.brilavan.core.common.picture.PictureLoaderFacade;
import com.brilavan.core.common.utils.Logger;

/**
 * An ImageView showing a picture from a URL, as the GDT native widget draws it: type 0 a still
 * picture, type 1 an animated one (shown as its first frame).
 */
public class GDTImageView extends ImageView {
    /**
     * In this class the type is used only in the failure log.
     */
    private int imageType;

    public GDTImageView(Context context) {
        super(context);
    }

    public GDTImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageType(int type) {
        imageType = type;
    }

    /**
     * Loads the picture and shows it; an empty URL or a failed load leaves the view as it is.
     */
    public void setImageUrl(final String url) {
        // A null or empty URL starts no load and leaves the current picture in place.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Loads are not cancelled. When called twice, whichever load finishes last sets the
        // picture.
        PictureLoaderFacade.getShared().loadDefault(getContext(), url, new PictureLoaderFacade.LoadListener() {
            @Override
            public void onSuccess(String name, final Bitmap bitmap) {
                // Posting makes the bitmap get set on the view's UI thread, whichever thread the
                // loader reports on.
                post(new Runnable() {
                    @Override
                    public void run() {
                        setImageBitmap(bitmap);
                    }
                });
            }

            @Override
            public void onFailure(String name, String message) {
                Logger.d("ad-gdt", "GDTImageView type " + imageType + " load failed: " + message);
            }
        });
    }
}
