package com.brilavan.core.common.download;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.brilavan.core.common.task.TaskExecutor;
import com.brilavan.core.common.utils.ApkUtils;
import com.brilavan.core.common.utils.Logger;
import com.brilavan.core.common.utils.MainThreadPoster;
import com.brilavan.core.common.utils.SpUtils;
import com.brilavan.core.common.utils.UrlHasher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads files (update APKs) in the background into the app's files dir. Status goes to the
 * task's listener on the main thread; a finished file is recorded as SpUtils("apk", url).
 */
public class DownloadManager {

    private static final String TAG = "DownloadManager";
    private static final String CHANNEL = "sdk_download";
    private static DownloadManager instance;

    private final Context context;
    private final OkHttpClient client = new OkHttpClient();
    /**
     * setListener writes from any thread and main-thread posts read, hence concurrent maps.
     */
    private final Map<Long, DownloadListener> listeners = new ConcurrentHashMap<>();
    /**
     * Keyed by url so cancel(url) can find the running call. The entry is removed when the
     * download ends, whatever the outcome.
     */
    private final Map<String, Call> calls = new ConcurrentHashMap<>();
    /**
     * Guarded by this. Ids start at 1 and also serve as notification ids.
     */
    private long nextId = 1;

    public interface DownloadListener {
        void onStatusChanged(DownloadStatus status);
    }

    public static class DownloadTask {
        final String url;
        String title = "";
        String description = "";
        boolean overwrite;
        boolean showNotification;
        boolean autoInstall;
        int clickType;
        int notifyType;

        public DownloadTask(String url) {
            this.url = url;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setOverwrite(boolean overwrite) {
            this.overwrite = overwrite;
        }

        public void setShowNotification(boolean showNotification) {
            this.showNotification = showNotification;
        }

        public void setAutoInstall(boolean autoInstall) {
            this.autoInstall = autoInstall;
        }

        public void setClickType(int clickType) {
            this.clickType = clickType;
        }

        public void setNotifyType(int notifyType) {
            this.notifyType = notifyType;
        }
    }

    private DownloadManager(Context context) {
        // Keeps the application context so the singleton holds no activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager(context);
        }
        return instance;
    }

    /**
     * Starts the download and returns its id. The first status is posted to the main thread, so a
     * listener set right after enqueue gets every status.
     */
    public long enqueue(final DownloadTask task) {
        final long id;
        synchronized (this) {
            id = nextId++;
        }
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                download(id, task);
            }
        });
        return id;
    }

    public void setListener(long id, DownloadListener listener) {
        listeners.put(id, listener);
    }

    /**
     * Stops the running download of the url; its listener hears nothing more.
     */
    public void cancel(String url) {
        Call call = calls.remove(url);
        if (call != null) {
            call.cancel();
        }
    }

    private void download(long id, DownloadTask task) {
        File dir = new File(context.getFilesDir(), "download");
        File file = new File(dir, UrlHasher.hash(task.url) + ".apk");
        // Sent before the file check, so a reused file still reports started, then done.
        notifyStatus(id, task, new DownloadStatus(0, 0, null));
        // A file under the final name is complete, since it only ever appears there by rename.
        if (!task.overwrite && file.exists()) {
            finish(id, task, file);
            return;
        }
        Call call = client.newCall(new Request.Builder().url(task.url).get().build());
        calls.put(task.url, call);
        // Bytes go to the .tmp file, which is renamed only when complete. A partial download
        // therefore never passes the exists check.
        File tmp = new File(dir, file.getName() + ".tmp");
        boolean ok = false;
        try (Response response = call.execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code());
            }
            dir.mkdirs();
            // This is -1 when the server sends no length; then no progress statuses are sent.
            long total = body.contentLength();
            long done = 0;
            int percent = 0;
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    done += n;
                    // Posts only when the whole percent rises. With total 1,000,000, the first
                    // 8192 bytes give 0 and no post; 16384 gives 1 and a post. That makes at most
                    // 100 progress posts.
                    if (total > 0 && done * 100 / total > percent) {
                        percent = (int) (done * 100 / total);
                        notifyStatus(id, task, new DownloadStatus(1, percent, null));
                    }
                }
            }
            // A cancel during the last read can end the loop normally, so this check keeps a
            // cancelled call from finishing.
            if (call.isCanceled() || !tmp.renameTo(file)) {
                throw new IOException("download stopped");
            }
            ok = true;
        } catch (Exception e) {
            tmp.delete();
            Logger.e(TAG, "download " + task.url + " failed: " + e.getMessage());
            // A cancelled call reports nothing to the listener.
            if (!call.isCanceled()) {
                notifyStatus(id, task, new DownloadStatus(3, 0, null));
            }
        } finally {
            calls.remove(task.url);
        }
        // Outside the try, so an error in finish is not reported as a failed download.
        if (ok) {
            finish(id, task, file);
        }
    }

    private void finish(long id, DownloadTask task, File file) {
        // Recorded before the done status is posted.
        SpUtils.putString("apk", task.url, file.getAbsolutePath());
        notifyStatus(id, task, new DownloadStatus(2, 100, file.getAbsolutePath()));
        if (task.autoInstall) {
            ApkUtils.installApk(context, file);
        }
    }

    private void notifyStatus(final long id, final DownloadTask task, final DownloadStatus status) {
        if (task.showNotification) {
            showNotification(id, task, status);
        }
        MainThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                // A final status (done or failed) is the listener's last.
                DownloadListener listener = status.getCode() >= 2 ? listeners.remove(id) : listeners.get(id);
                if (listener != null) {
                    listener.onStatusChanged(status);
                }
            }
        });
    }

    private void showNotification(long id, DownloadTask task, DownloadStatus status) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating an existing channel again leaves it unchanged, so this can run on every
            // update.
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, "Download", NotificationManager.IMPORTANCE_LOW));
        }
        // setOnlyAlertOnce keeps progress updates from alerting again.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(task.title)
                .setContentText(status.getCode() == 3 ? "failed" : task.description)
                .setOnlyAlertOnce(true);
        // Code 0 shows an indeterminate bar; done and failed show none.
        if (status.getCode() < 2) {
            builder.setProgress(100, status.getProgress(), status.getCode() == 0);
        }
        // Each download keeps the same id, so every update replaces its previous notification.
        nm.notify((int) id, builder.build());
    }
}
