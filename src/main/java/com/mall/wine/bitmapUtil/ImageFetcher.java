/*
 * Loads bitmaps into ImageViews through three tiers: an in-memory LRU cache checked on the calling
 * thread, then, on a worker thread, a file in the app cache directory named by the MD5 of the URL,
 * then a network download. Results reach the view through a main-thread Handler. The view's tag is
 * set to the URL at the start of each load, and it decides whether a late result is still wanted.
 * Downloaded bitmaps stay in memory and in the unsaved set until flushCache writes them to disk as
 * PNG. closeCache flushes first and then empties memory.
 */
package com.mall.wine.bitmapUtil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.mall.wine.ui.util.HttpUtil;
import com.mall.wine.ui.util.MD5;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片异步加载: 先查内存缓存, 再查磁盘缓存, 最后从网络下载
 */
public class ImageFetcher {
    /**
     * Static, so every ImageFetcher instance shares these two worker threads, and at most two
     * fetches run at once across the app.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(2);
    /**
     * Capacity is counted in bytes through sizeOf. For example, a 200x200 ARGB_8888 bitmap costs
     * 160000 bytes, so about 26 of them fit in the 4 MiB limit before the least recently used one
     * is evicted.
     */
    private final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    // 内存中尚未写入磁盘的图片
    private final Set<String> unsaved = new HashSet<String>();
    private final File diskCacheDir;
    /**
     * Bound to the main looper so finished loads are applied on the main thread, where ImageView
     * must be touched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ImageFetcher(Context context) {
        diskCacheDir = new File(context.getCacheDir(), "images");
        diskCacheDir.mkdirs();
    }

    public void loadImage(String url, ImageView view) {
        loadImage(url, view, 0);
    }

    /**
     * A defaultRes of zero or less leaves the view's current image in place until the load
     * finishes.
     */
    public void loadImage(final String url, final ImageView view, int defaultRes) {
        if (defaultRes > 0) {
            view.setImageResource(defaultRes);
        }
        // The tag is set before any early return, so an empty URL also re-marks the view and a
        // pending load for an earlier URL will not overwrite it.
        view.setTag(url);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // A memory hit is applied synchronously on the caller's thread, with no executor round
        // trip.
        Bitmap bitmap = memoryCache.get(url);
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // fetch runs on a pool thread because both decoding a file and downloading block.
                final Bitmap loaded = fetch(url);
                // A failed fetch leaves whatever the view already shows, such as the placeholder.
                if (loaded == null) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 视图已被复用给其他地址时不再设置
                        if (url.equals(view.getTag())) {
                            view.setImageBitmap(loaded);
                        }
                    }
                });
            }
        });
    }

    /**
     * Decodes the cached file if it exists and decodes; otherwise downloads the image. A download
     * exception or a null image yields null. Both paths put the result in the memory cache, but
     * only downloaded bitmaps are added to unsaved, since disk hits already have a file.
     */
    private Bitmap fetch(String url) {
        File file = diskFile(url);
        Bitmap bitmap = file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
        if (bitmap == null) {
            try {
                bitmap = HttpUtil.getRemoteImage(new URL(url));
            } catch (Exception e) {
                return null;
            }
            if (bitmap == null) {
                return null;
            }
            // Synchronized because worker threads add to this set while flushCache may iterate it
            // on another thread.
            synchronized (unsaved) {
                unsaved.add(url);
            }
        }
        memoryCache.put(url, bitmap);
        return bitmap;
    }

    private File diskFile(String url) {
        // The MD5 hex of the URL gives a fixed-length file name with no path characters.
        return new File(diskCacheDir, MD5.computeOnce(url));
    }

    /**
     * Reads the bitmaps back from the memory cache. A URL whose bitmap was already evicted is
     * skipped but still cleared from the set, so its image is not written and will be downloaded
     * again on the next load.
     */
    public void flushCache() {
        synchronized (unsaved) {
            for (String url : unsaved) {
                Bitmap bitmap = memoryCache.get(url);
                if (bitmap == null) {
                    continue;
                }
                try {
                    FileOutputStream os = new FileOutputStream(diskFile(url));
                    // PNG is lossless, so the quality value 100 has no effect here.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                    os.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            unsaved.clear();
        }
    }

    public void closeCache() {
        // Flushing must come first, because flushCache reads from the memory cache that evictAll
        // then empties.
        flushCache();
        memoryCache.evictAll();
    }
}
