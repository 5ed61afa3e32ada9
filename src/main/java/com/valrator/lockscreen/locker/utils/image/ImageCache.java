package com.valrator.lockscreen.locker.utils.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.widget.ImageView;

import com.valrator.lockscreen.locker.LockerApplication;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Process-wide memory cache of bitmaps, keyed by file path or by a name such as
 * "KEY_WALLPAPER_BLUR", with a loader that decodes on the background handler and delivers on the
 * main thread. Paths starting with "file:///android_asset/" are read from the assets.
 */
public class ImageCache {

    private static ImageCache instance;

    private final LruCache<String, Bitmap> cache;

    public interface ImageLoadCallback {
        void onLoaded(Bitmap bitmap);
    }

    private ImageCache() {
        cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    public static synchronized ImageCache getInstance(Context context) {
        if (instance == null) {
            instance = new ImageCache();
        }
        return instance;
    }

    /**
     * A recycled entry is returned as it is; callers check isRecycled.
     */
    public Bitmap get(String key) {
        return cache.get(key);
    }

    public void put(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            cache.put(key, bitmap);
        }
    }

    public Bitmap remove(String key) {
        return cache.remove(key);
    }

    public void load(String path, ImageView view, int width, int height, boolean opaque) {
        load(path, view, width, height, opaque, null);
    }

    /**
     * Shows the cached bitmap of path, or decodes it sized to width x height (opaque: without an
     * alpha channel, for wallpapers) and caches it. The callback gets the bitmap, or null when
     * the file cannot be read.
     */
    public void load(final String path, final ImageView view, final int width, final int height,
                     final boolean opaque, final ImageLoadCallback callback) {
        Bitmap cached = get(path);
        if (cached != null && !cached.isRecycled()) {
            deliver(view, cached, callback);
            return;
        }
        LockerApplication.sHandler.post(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decodeAndCache(path, width, height, opaque);
                LockerApplication.sBitmapHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(view, bitmap, callback);
                    }
                });
            }
        });
    }

    /**
     * Decodes path sized to width x height (opaque: without an alpha channel) and caches it
     * under path; returns the bitmap, or null when the file cannot be read.
     */
    public Bitmap decodeAndCache(String path, int width, int height, boolean opaque) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (opaque) {
            options.inPreferredConfig = Bitmap.Config.RGB_565;
        }
        Bitmap bitmap = decodeBitmap(options, path, width, height);
        put(path, bitmap);
        return bitmap;
    }

    private static void deliver(ImageView view, Bitmap bitmap, ImageLoadCallback callback) {
        if (view != null && bitmap != null) {
            view.setImageBitmap(bitmap);
        }
        if (callback != null) {
            callback.onLoaded(bitmap);
        }
    }

    /**
     * Decodes path with a sample size that keeps it at least width x height. Returns null when
     * the file is missing or unreadable.
     */
    public static Bitmap decodeBitmap(BitmapFactory.Options options, String path, int width, int height) {
        if (path == null) {
            return null;
        }
        if (options == null) {
            options = new BitmapFactory.Options();
        }
        try {
            options.inJustDecodeBounds = true;
            decode(path, options);
            options.inSampleSize = sampleSize(options, width, height);
            options.inJustDecodeBounds = false;
            return decode(path, options);
        } catch (IOException | OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * The largest power of two that, with the bounds decoded into options, keeps the picture at
     * least width x height; 1 when either size is 0 or less.
     */
    public static int sampleSize(BitmapFactory.Options bounds, int width, int height) {
        int sampleSize = 1;
        while (width > 0 && height > 0 && bounds.outWidth / (sampleSize * 2) >= width
                && bounds.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    private static Bitmap decode(String path, BitmapFactory.Options options) throws IOException {
        InputStream in;
        if (path.startsWith("file:///android_asset/")) {
            in = LockerApplication.getInstance().getAssets().open(path.substring(22));
        } else {
            in = new FileInputStream(path);
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
