package com.ad.baidu;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.brilavan.core.common.picture.BitmapLoader;
import com.brilavan.core.common.utils.Logger;
import com.norneVio.adapter.BaiduAdapter;

/**
 * An ImageView that shows the picture at a URL, loaded through the SDK's bitmap loader.
 */
public class RemoteImageView extends ImageView {

    public RemoteImageView(Context context) {
        super(context);
    }

    public void setImageUrl(String url) {
        BitmapLoader.getSharedInstance().loadBitmap(getContext(), url, new BitmapLoader.LoadCallback() {
            @Override
            public void onSuccess(String bitmapName, Bitmap bitmap) {
                setImageBitmap(bitmap);
            }

            @Override
            public void onFailure(String bitmapName, String message) {
                Logger.e(BaiduAdapter.TAG, "image " + bitmapName + " not loaded: " + message);
            }
        });
    }
}
