/*
 * Downloads images with OkHttp, shrinks oversize ones by sampled decoding and recompression, saves
 * the bytes in an app-private directory and hands bitmaps to LoadCallback instances. loadBitmap
 * takes one of three paths: a URL whose saved file decodes is read back through loadFromDisk and a
 * FileLoadTask, a URL already downloading adds its callback to the pending set, and any other URL
 * gets an HTTP request. The response handler saves or compresses the image and ends in
 * dispatchBitmap or notifyFailure, which post to the main thread, call each waiting callback and
 * drop the URL's entry. pathCache and pendingCallbacks are the shared state, and FileLoadTask
 * reads pathCache directly.
 */
package com.brilavan.core.common.picture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.bumptech.glide.Glide;
import com.brilavan.core.common.base.SingletonBase;
import com.brilavan.core.common.task.TaskExecutor;
import com.brilavan.core.common.utils.Logger;
import com.brilavan.core.common.utils.MainThreadPoster;
import com.brilavan.core.common.utils.UrlHasher;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * PictureLoader
 */
public class BitmapLoader extends SingletonBase {

    /**
     * Package-visible, so FileLoadTask logs under the same tag.
     */
    static final String PIC_TAG = "PictureLoader";
    OkHttpClient httpClient = new OkHttpClient();              //连接客户端
    /**
     * Maps each URL as the caller passed it, not the rewritten request URL, to the absolute path
     * of its saved file. With default sizing an LruCache counts entries, so it holds up to 500
     * URLs; eviction leaves the file on disk, and the evicted URL is downloaded again on its next
     * request.
     */
    LruCache<String, String> pathCache = new LruCache<String, String>(500);  //文件名缓存


    /**
     * Callbacks waiting on an in-flight download, keyed by the original URL. The entry is created
     * just before the request is enqueued and removed on the main thread after dispatchBitmap or
     * notifyFailure has called everyone in it; while it exists, another loadBitmap for the same
     * URL joins it instead of sending a second request.
     */
    private ConcurrentHashMap<String, Set<LoadCallback>> pendingCallbacks = new ConcurrentHashMap<>();


    /**
     * On the download path both methods are called on the main thread, and onSuccess receives a
     * copy made for that callback alone.
     */
    public interface LoadCallback {                             //监听回调接口

        void onSuccess(String bitmapName, Bitmap bitmap);

        void onFailure(String bitmapName, String message);
    }

    @Deprecated
    public BitmapLoader() {
        new LruCache<String, Bitmap>(500);
    }

    //单例
    public static BitmapLoader getSharedInstance() {

        return getInstance(BitmapLoader.class);
    }

    //根据边长和像素数限制计算采样率
    private static int calculateInSampleSize(BitmapFactory.Options options,
                                             int minSideLength,
                                             int maxNumOfPixels) {
        // Expects options already filled by a bounds-only decode; the sides are kept as doubles,
        // so w * h can't overflow int and the divisions keep their fraction.
        double w = options.outWidth;
        double h = options.outHeight;
        // lowerBound is the smallest per-side factor that keeps the pixel count within
        // maxNumOfPixels. Example: 2048x1536 with 262144 (256 * 1024) gives sqrt(12) = 3.46, so 4;
        // with 65536 it gives sqrt(48) = 6.93, so 7.
        int lowerBound = (maxNumOfPixels == -1)
                ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        // upperBound is the largest factor that still leaves both sides at least minSideLength;
        // with no side limit it is 128.
        int upperBound = (minSideLength == -1)
                ? 128 : (int) Math.min(Math.floor(w / minSideLength), Math
                .floor(h / minSideLength));

        // A side limit that can't be met within the pixel limit gives way to the pixel limit. With
        // minSideLength at -1 this fires only for a lowerBound above 128, which the pixel-only
        // branch would return anyway.
        if (upperBound < lowerBound) {
            return lowerBound;
        }

        // Every call in this class passes minSideLength -1, so the result here is lowerBound.
        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }

    //压缩图片
    private Bitmap compressBitmap(Context context, int quality, String bitmapUrl, Bitmap bitmap) {
        // Re-encodes a decoded bitmap toward about 80 KB, writes the bytes through
        // saveBitmapToFile and returns the bitmap, which is a new lower-resolution one when the
        // PNG branch resamples. saveBitmapToFile catches its own write errors; this catch only
        // prints.
        try {
            Bitmap.CompressFormat format;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Bitmaps with an alpha channel go to PNG to keep transparency; PNG ignores quality,
            // so the size can only be cut by lowering the resolution.
            if (bitmap.hasAlpha()) {
                Logger.d(PIC_TAG, "有透明层的图片");
                // png, it ignores the 'quality' and is always 100%.
                format = Bitmap.CompressFormat.PNG;
                bitmap.compress(format, quality, out);
                if (out.toByteArray().length > 80 * 1024) {
                    Logger.d(PIC_TAG, "saveBitmap =" + formatFileSize(out.toByteArray().length));
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(new ByteArrayInputStream(out.toByteArray()), null, options);
                    // Resamples to fit 64 * 1024 pixels. Example: 1024x1024 gives sqrt(16) = 4, so
                    // the decode below is 256x256.
                    options.inSampleSize = toPowerOfTwoSampleSize(options, -1, 64 * 1024);

                    options.inJustDecodeBounds = false;
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(out.toByteArray()), null, options);
                    // ByteArrayOutputStream appends, so it is reset before writing the smaller
                    // encoding.
                    out.reset();
                    bitmap.compress(format, quality, out);
                }
            } else {
                Logger.d(PIC_TAG, "JPEG图片");
                format = Bitmap.CompressFormat.JPEG;
                // The quality == 90 clause forces the first pass, because out is still empty then;
                // after that each pass re-encodes 5 points lower while the result is over 80 KB.
                // Starting at 90, the only value loadBitmap passes, passes run at 90, 85, and so
                // on down to 10 at most, which leaves quality at 5 and ends the loop.
                while (out.toByteArray().length > 80 * 1024 && quality > 5 || quality == 90) {
                    out.reset();
                    bitmap.compress(format, quality, out);
                    quality -= 5;
                }
            }
            //保存文件磁盘 LruCach(内存缓存) 缓存文件位置
            saveBitmapToFile(context, bitmapUrl, out.toByteArray());
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    //保存文件磁盘 LruCach(内存缓存) 缓存文件位置
    private void saveBitmapToFile(Context context, String bitmapUrl, byte[] data) {
        File bitmapFile;
        // Writes the bytes under a name hashed from the URL and only then records the path, so an
        // IOException leaves the URL out of pathCache and isBitmapCached false for it.
        File cacheDir = context.getDir("VigameBitmaps", Context.MODE_PRIVATE);
        // Runs before each write; with pathCache empty it clears the directory first.
        prepareCacheDir(cacheDir);

        //写入文件
        try {
            // The cache key stays the original URL; only the file name is derived from it.
            String bitmapName = UrlHasher.hash(bitmapUrl);
            bitmapFile = new File(cacheDir.getAbsolutePath(), bitmapName);
            Logger.d(PIC_TAG, "bitmapFile url = " + bitmapFile.getAbsolutePath());

            try (FileOutputStream fOut = new FileOutputStream(bitmapFile)) {
                fOut.write(data);
                // FileOutputStream has no buffer of its own, so the length already counts the
                // written bytes before flush.
                Logger.d(PIC_TAG, "after inSample=" + formatFileSize(bitmapFile.length()));
                fOut.flush();
            }
            pathCache.put(bitmapUrl, bitmapFile.getAbsolutePath());
        } catch (IOException e) {
            Logger.d(PIC_TAG, "byteSaveBitmap error:" + e.getMessage());
        }
    }

    //目录不存在则创建；内存缓存为空时清空目录中的旧文件
    private void prepareCacheDir(File cacheDir) {

        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        } else {
            // pathCache lives only in memory, so when it has no entries no file here can be found
            // through it and all are deleted. This happens on the first save of each process, and
            // later only if the cache is emptied.
            if (pathCache.size() == 0) {
                File[] files = cacheDir.listFiles();
                if (files != null && files.length > 0) {
                    for (File file : files) {
                        file.delete();
                    }
                }
            }
        }
    }

    //图片缓存回调
    private void dispatchBitmap(final String bitmapUrl, final Bitmap bitmap) {

        // With no pending entry nothing is posted, and the bitmap is neither delivered nor
        // recycled.
        if (pendingCallbacks.containsKey(bitmapUrl)) {

            MainThreadPoster.getHandler().post(new Runnable() {
                @Override
                public void run() {

                    // The set is read inside the posted task, so callbacks that join through
                    // loadBitmap before it runs are served too.
                    Set<LoadCallback> listenerSet = pendingCallbacks.get(bitmapUrl);

                    if (listenerSet != null && listenerSet.size() > 0) {
                        Iterator<LoadCallback> iterator = listenerSet.iterator();

                        while (iterator.hasNext()) {
                            LoadCallback next = iterator.next();
                            try {
                                // listener处理后，bitmap就recyle了，必须copy出来送至回调
                                Bitmap outbitmap = bitmap.copy(Bitmap.Config.RGB_565, true);
                                // copy can return null; that callback then gets onFailure while
                                // the rest still run.
                                if (outbitmap != null) {
                                    next.onSuccess(bitmapUrl, outbitmap);
                                } else {
                                    next.onFailure(bitmapUrl, "Bitmap is null");
                                }
                            } catch (Exception e) {
                                next.onFailure(bitmapUrl, "Bitmap is null");
                            }
                        }
                        listenerSet.clear();
                        // The source is recycled only after every callback has its own copy, which
                        // is why it must stay intact until this task runs.
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    }
                    // Removed even when the set was empty or missing, so the next loadBitmap for
                    // this URL starts over.
                    removePendingCallbacks(bitmapUrl);
                }
            });
        }
    }

    //从磁盘缓存读取图片
    private void loadFromDisk(String bitmapUrl, LoadCallback callback) {
        // A hit here queues a FileLoadTask, which reads the path from pathCache again when it
        // runs; a miss reports failure at once on the calling thread.
        if (pathCache != null && pathCache.get(bitmapUrl) != null) {
            TaskExecutor.getInstance().execute(new FileLoadTask(this, bitmapUrl, callback));
        } else {
            callback.onFailure(bitmapUrl, "查无缓存");
        }
    }

    //加载数据流程
    public void loadBitmap(final Context context, final String url, final LoadCallback callback) {

        // A saved file that decodes is served from disk with no network call.
        if (isBitmapCached(url)) {                                 //从缓存中找图片
            Logger.d(PIC_TAG, "downPictureBitmap -- containKey bitmapUrl:" + url);
            loadFromDisk(url, callback);
        } else if (pendingCallbacks.containsKey(url)) {           //已经加载过，将其回调列表，设置上现在的回调
            Logger.d(PIC_TAG, "downPictureBitmap -- mListenerCache bitmapUrl:" + url);
            Set<LoadCallback> listenerSet = pendingCallbacks.get(url);
            if (listenerSet == null) {
                listenerSet = new HashSet<>();
            }
            listenerSet.add(callback);
        } else {                                                  //其他情况，添加回调总列表，用于在下载过程中设置回调，然后启动下载
            try {
                String requestUrl = url;
                String lastSegment = "";
                // lastIndexOf + 1 is 0 only when the URL has no '/', leaving it untouched.
                // Otherwise only the last segment is percent-encoded as UTF-8, and only if it
                // holds a character in U+4E00 to U+9FA5; both caches keep using the original URL.
                int index = requestUrl.lastIndexOf("/") + 1;
                if (index > 0) {
                    lastSegment = requestUrl.substring(index);
                    if (containsChinese(lastSegment)) {
                        lastSegment = URLEncoder.encode(lastSegment, "UTF-8");
                    }
                    requestUrl = requestUrl.substring(0, index) + lastSegment;
                }

                Request request = new Request.Builder().get().url(requestUrl).build();
                Logger.d(PIC_TAG, "downPictureBitmap -- url:" + url);
                Logger.d(PIC_TAG, "downPictureBitmap -- url:" + requestUrl);


                // 加入监听列表
                final Set<LoadCallback> listenerSet = new HashSet<>();
                listenerSet.add(callback);
                // Registered before enqueue so that a response or failure, which can arrive on
                // another thread any time after, finds the entry to deliver to.
                pendingCallbacks.put(url, listenerSet);

                // OkHttp runs these callbacks on its own background threads, so the decoding, file
                // writes and the blocking Glide wait below stay off the main thread.
                httpClient.newCall(request).enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        notifyFailure(url, "Get PictureBitmap exception1:=" + e.getMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        try {
                            // The status code is not checked; a body that isn't an image fails
                            // decoding and is reported below. Every later decode and the save read
                            // from this one array.
                            byte[] data = response.body().bytes();


                            BitmapFactory.Options opts = new BitmapFactory.Options();
                            opts.inJustDecodeBounds = true;
                            ByteArrayInputStream byteInput = new ByteArrayInputStream(data);
                            // inJustDecodeBounds fills opts.outWidth and outHeight without
                            // allocating pixels.
                            BitmapFactory.decodeStream(byteInput, null, opts);
                            byteInput.close();
                            // Whole 80 KB blocks minus one, so it is negative only for bodies
                            // under 80 KB. Example: 60 KB gives 0 - 1 = -1; 200 KB gives 2 - 1 =
                            // 1.
                            int updateFlag = data.length / (80 * 1024) - 1;
                            // Sample size for a 256 * 1024 pixel budget. Example: 2048x1536 gives
                            // 4, while 400x300 gives 1.
                            int minSize = toPowerOfTwoSampleSize(opts, -1, 256 * 1024);
                            opts.inSampleSize = minSize;
                            if (minSize > 1) {
                                // Sampling by n per side divides the pixel count by n * n, so the
                                // estimate divides by the square. minSize is then at least 4, so
                                // these images take the else branch below.
                                minSize = minSize * minSize;               //降采样，要按照平方的速度来下降
                                updateFlag = data.length / minSize / (80 * 1024) - 1;
                            }
                            Logger.d(PIC_TAG, "picture=" + formatFileSize(data.length));
                            if (updateFlag > 1) {
                                Logger.d(PIC_TAG, "opts.inSampleSize1 = " + opts.inSampleSize);
                            }
                            opts.inJustDecodeBounds = false;
                            Bitmap tBitmap;
                            //图片高清缩小处理
                            if (minSize < 2 && updateFlag < 0) {
                                Logger.d(PIC_TAG, "不做处理直接保存");
                                saveBitmapToFile(context, url, data);
                                Logger.d(PIC_TAG, "mLruCache.get(bitmapUrl) = " + pathCache.get(url));
                                // If the save failed, pathCache has no entry and new File(null)
                                // throws; the outer catch then reports the failure.
                                File savedFile = new File(pathCache.get(url));
                                Logger.d(PIC_TAG, savedFile.exists() + "--mLruCache.get(bitmapUrl) = "
                                        + pathCache.get(url) + "-" + savedFile.getTotalSpace());

                                if (BitmapFactory.decodeFile(pathCache.get(url)) == null) {
                                    Logger.d(PIC_TAG, "Bitmap处理后保存");
                                    decodeBitmap(data);
                                }
                                ByteArrayInputStream byteInput2 = new ByteArrayInputStream(data);
                                // Without options the decode is at full size.
                                tBitmap = BitmapFactory.decodeStream(byteInput2);
                                byteInput2.close();
                                if (tBitmap != null) {
                                    dispatchBitmap(url, tBitmap);
                                    return;
                                } else {
                                    // When BitmapFactory can't decode the bytes, Glide loads the
                                    // same URL; submit().get() blocks this OkHttp thread until it
                                    // finishes, and any error is treated as no bitmap.
                                    Future<Bitmap> gbitmap =
                                            Glide.with(context)
                                                    .asBitmap()
                                                    .load(url)
                                                    .submit();
                                    try {
                                        tBitmap = gbitmap.get();
                                    } catch (Throwable throwable) {
                                        throwable.printStackTrace();
                                        tBitmap = null;
                                    }
                                    if (tBitmap != null) {
                                        dispatchBitmap(url, tBitmap);
                                        return;
                                    }

                                }
                            } else {
                                ByteArrayInputStream byteInput2 = new ByteArrayInputStream(data);
                                tBitmap = BitmapFactory.decodeStream(byteInput2, null, opts);
                                byteInput2.close();
                                if (tBitmap != null) {
                                    Logger.d(PIC_TAG, "Bitmap处理后保存");

                                    // compressBitmap writes the file and the pathCache entry; the
                                    // callbacks receive tBitmap, the sampled decode.
                                    compressBitmap(context, 90, url, tBitmap);
                                    if (tBitmap != null) {
                                        dispatchBitmap(url, tBitmap);
                                        return;
                                    }
                                }
                            }

                            // Reached when every decode route produced no bitmap.
                            notifyFailure(url, "Bitmap is null");

                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                            notifyFailure(url, "Get bitmap exception2:=" + throwable.getMessage());
                        }
                    }
                });
            } catch (Throwable throwable) {
                try {
                    notifyFailure(url, "Get bitmap exception2:=" + throwable.getMessage());
                } catch (Throwable throwable1) {
                    throw throwable1;
                }
            }
        }
    }

    //失败回调
    private void notifyFailure(final String bitmapUrl, final String message) {
        // Posts only if an entry is pending; when the task runs, every callback then in the set
        // gets the message and the entry is removed.
        if (pendingCallbacks.containsKey(bitmapUrl)) {
            MainThreadPoster.getHandler().post(new Runnable() {
                @Override
                public void run() {

                    Set<LoadCallback> listenerSet = pendingCallbacks.get(bitmapUrl);

                    if (listenerSet != null && listenerSet.size() > 0) {
                        Iterator<LoadCallback> iterator = listenerSet.iterator();

                        while (iterator.hasNext()) {
                            LoadCallback next = iterator.next();
                            next.onFailure(bitmapUrl, message);
                        }
                        listenerSet.clear();
                    }
                    removePendingCallbacks(bitmapUrl);
                }
            });
        }
    }

    //判断是否加载过该图片
    private boolean isBitmapCached(String bitmapUrl) {

        // Decodes the whole file at full size on the caller's thread just to test it, so a file
        // that exists but won't decode counts as not cached and the URL is downloaded again.
        return pathCache.get(bitmapUrl) != null && BitmapFactory.decodeFile(pathCache.get(bitmapUrl)) != null;     //文件至少存在
    }

    static String formatFileSize(long fileS) {//将文件大小计算出来
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        // Zero is special-cased because "#.00" drops a leading zero and would give ".00B".
        // Example: 1536 is under 1048576, so 1536 / 1024 = 1.5 prints as "1.50KB".
        if (fileS == 0) {
            return "0B";
        }
        if (fileS < 1024) {
            fileSizeString = df.format((double) fileS) + "B";
        } else if (fileS < 1048576) {
            fileSizeString = df.format((double) fileS / 1024) + "KB";
        } else if (fileS < 1073741824) {
            fileSizeString = df.format((double) fileS / 1048576) + "MB";
        } else {
            fileSizeString = df.format((double) fileS / 1073741824) + "GB";
        }
        return fileSizeString;
    }

    private void removePendingCallbacks(String url) {

        pendingCallbacks.remove(url);
    }

    //判断是否含有中文字符
    public boolean containsChinese(String str) {
        // Matches one character in U+4E00 to U+9FA5; find() returns on the first hit anywhere in
        // the string.
        String regEx = "[\\u4e00-\\u9fa5]";
        Pattern pat = Pattern.compile(regEx);
        Matcher matcher = pat.matcher(str);
        boolean flg = false;
        if (matcher.find())
            flg = true;
        return flg;
    }

    public static Bitmap decodeBitmap(byte[] data) {
        // Decodes at full size with no sampling; the result is null when BitmapFactory can't
        // decode the bytes.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = 1;
        ByteArrayInputStream temp = new ByteArrayInputStream(data);
        SoftReference<Bitmap> sr = new SoftReference<Bitmap>(BitmapFactory.decodeStream(temp, null, opts));
        Bitmap bmp = sr.get();
        try {
            temp.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmp;
    }

    /**
     * Computes the power-of-two sample size according to the constraints.
     *
     * @param options           The options used for decoding and get bounds of image
     * @param minSideLength     The side of the requested bitmap. If -1, does not
     *                          compute sample size according to minSideLength.
     * @param maxNumOfPixels    The number of pixels of the requested bitmap. If
     *                          -1, does not compute sample size according to
     *                          maxNumOfPixels.
     * @return The computed sample size.
     */
    public static int toPowerOfTwoSampleSize(BitmapFactory.Options options, int minSideLength,
                                             int maxNumOfPixels) {
        // Rounds calculateInSampleSize up, to a power of two at 8 or below and to a multiple of 8
        // above. Examples: 3 gives 4, 7 gives 8, 13 gives 16, 17 gives 24; BitmapFactory rounds
        // inSampleSize down to a power of two, so 24 decodes as 16.
        int initialSize = calculateInSampleSize(options, minSideLength, maxNumOfPixels);
        int roundedSize;
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }
        return roundedSize;
    }
}
