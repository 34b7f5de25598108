package com.brilavan.core.common.picture;

import android.graphics.Bitmap;

/**
 * Hands a bitmap read from the disk cache to the task's callback (posted to the main thread).
 */
class ResultPoster implements Runnable {
    private final FileLoadTask task;
    private final Bitmap bitmap;

    ResultPoster(FileLoadTask task, Bitmap bitmap) {
        this.task = task;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        // Runs on the main thread and hands back the task's url, so the caller can match the
        // bitmap to its request.
        task.callback.onSuccess(task.url, bitmap);
    }
}
