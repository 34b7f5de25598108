/*
 * Reads a saved image back for BitmapLoader.loadFromDisk on a TaskExecutor worker, taking the file
 * path from the loader's pathCache and decoding it at full size. A decoded bitmap goes to the main
 * thread inside a ResultPoster.
 */
package com.brilavan.core.common.picture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brilavan.core.common.task.BackgroundTask;
import com.brilavan.core.common.utils.Logger;
import com.brilavan.core.common.utils.MainThreadPoster;

import java.io.File;

class FileLoadTask extends BackgroundTask {
    final String url;
    final BitmapLoader.LoadCallback callback;
    final BitmapLoader loader;

    FileLoadTask(BitmapLoader loader,
                 final String url,
                 final BitmapLoader.LoadCallback callback) {
        this.loader = loader;
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void doInBackground() {

        // The path is read from pathCache when the task runs, not when it was queued.
        File file = new File(loader.pathCache.get(url));
        if (file.exists()) {
            try {
                Logger.d(BitmapLoader.PIC_TAG, "getBitmap fileName:" + loader.pathCache.get(url));
                Bitmap bitmap = BitmapFactory.decodeFile(loader.pathCache.get(url));
                Logger.d(BitmapLoader.PIC_TAG, "getBitmap 为null:" + (bitmap == null));
                if (bitmap != null) {
                    Logger.d(BitmapLoader.PIC_TAG, "bitmap size:" + bitmap.getByteCount() + " -- " + BitmapLoader.formatFileSize(bitmap.getByteCount()));

                    // Only a successfully decoded bitmap is posted to the main thread. A null
                    // decode is reported as a failure here.
                    MainThreadPoster.getHandler().post(new ResultPoster(this, bitmap));

                } else {
                    // Failures call the callback directly on this worker thread; only success goes
                    // through the main-thread handler.
                    callback.onFailure(url, "图片解码失败");
                }
            } catch (Throwable throwable) {
                callback.onFailure(url, "图片读写异常");
                throwable.printStackTrace();

            }
        } else {
            callback.onFailure(url, "图片不存在");

        }


    }
}
