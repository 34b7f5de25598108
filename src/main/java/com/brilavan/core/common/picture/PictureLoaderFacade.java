/*
 * Singleton front for BitmapLoader's shared instance: it forwards each load and relays results to
 * a LoadListener. loadDefault is loadBitmap with priority 2, which loadBitmap does not pass on.
 */
package com.brilavan.core.common.picture;

import android.content.Context;
import android.graphics.Bitmap;

import com.brilavan.core.common.base.SingletonBase;

/**
 * PictureLoader
 */
public class PictureLoaderFacade extends SingletonBase {

    public static PictureLoaderFacade getShared() {

        return getInstance(PictureLoaderFacade.class);
    }

    /**
     * Same two methods as BitmapLoader.LoadCallback, with names and arguments passed through as
     * received.
     */
    public interface LoadListener {

        public void onSuccess(String bitmapName, Bitmap bitmap);

        public void onFailure(String bitmapName, String message);
    }


    /**
     * Each call wraps the listener in a new LoadCallback, so repeating a request with one listener
     * adds two entries to the URL's pending set, and the listener is called once per request.
     */
    public void loadBitmap(final Context context,
                           final String url,
                           final int priority,
                           final LoadListener listener) {

        // Adapts LoadCallback to LoadListener. The bitmap is passed through unchanged, and the thread
        // each call arrives on is decided by BitmapLoader.
        BitmapLoader.getSharedInstance().loadBitmap(context, url, new BitmapLoader.LoadCallback() {
            @Override
            public void onFailure(String bitmapName, String message) {

                listener.onFailure(bitmapName, message);
            }

            @Override
            public void onSuccess(String bitmapName, Bitmap bitmap) {

                listener.onSuccess(bitmapName, bitmap);
            }
        });

    }

    public void loadDefault(final Context context,
                            final String url,
                            final LoadListener listener) {

        loadBitmap(context, url, 2, listener);

    }

}
