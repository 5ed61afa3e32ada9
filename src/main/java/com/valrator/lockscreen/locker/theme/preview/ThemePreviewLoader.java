/*
 * Loads the drawable named preview from another installed package on a single worker thread,
 * downsamples it, caches it by package name and hands it back through a Handler. A cache hit calls
 * the listener at once, but the load is still submitted, so the listener can fire twice for one
 * request. The Handler is created without a Looper argument, so loadPreview must be called on a
 * thread with a Looper, and the result callback runs on that thread.
 */
package com.valrator.lockscreen.locker.theme.preview;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThemePreviewLoader {
    public LruCache<String, Bitmap> bitmapCache;
    private ExecutorService executor;

    public ThemePreviewLoader() {
        // One thread, so previews decode one at a time in submission order.
        executor = Executors.newFixedThreadPool(1);
        // Cache capacity is a tenth of the heap limit in kilobytes; with a 256 MB limit that is
        // 262144 / 10 = 26214 KB.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        int cacheSize = maxMemory / 10;
        bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmapSize(key, bitmap);
            }

            // Entries are weighed in kilobytes to match the capacity unit; a 210 x 300 RGB_565
            // bitmap counts 126000 / 1024 = 123.
            protected int bitmapSize(String key, Bitmap value) {
                return value.getByteCount() / 1024;
            }
        };
    }

    public void loadPreview(final int index, final String packageName,
                            final Context context,
                            final OnPreviewLoadListener listener) {
        if (bitmapCache.get(packageName) != null) {
            listener.onPreviewLoaded(bitmapCache.get(packageName), packageName);
        }
        final Handler selectHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bitmap bitmap = (Bitmap) msg.obj;
                listener.onPreviewLoaded(bitmap, packageName);
            }
        };
        executor.submit(new Runnable() {
            @Override
            public void run() {
                Bitmap tempBitmap = null;
                try {
                    Context themeContext = context.createPackageContext(packageName,
                            Context.CONTEXT_IGNORE_SECURITY);
                    int previewResId = getPreviewResId(themeContext, packageName, index);
                    tempBitmap = decodeSampledBitmap(themeContext.getResources(),
                            previewResId,
                            210, 300);
                } catch (PackageManager.NameNotFoundException e) {
                    // theme package not installed: no preview
                }
                // A failed decode is neither cached nor reported, so on a cache miss the listener
                // gets no call at all.
                if (tempBitmap != null) {
                    bitmapCache.put(packageName, tempBitmap);
                    Message msg = selectHandler.obtainMessage(0, tempBitmap);
                    selectHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * index is not consulted; the lookup always targets the drawable named preview and returns 0
     * when the package has none.
     */
    public static int getPreviewResId(Context context, String packageName, int index) {
        Resources res = context.getResources();
        int resolvedId = res.getIdentifier("preview", "drawable", packageName);
        if (resolvedId == 0) {
            return 0;
        }
        return resolvedId;
    }

    /**
     * Decodes in two passes. The first reads only the image bounds; the second decodes with the
     * computed sample size in RGB_565, two bytes per pixel instead of four for ARGB_8888.
     */
    private Bitmap decodeSampledBitmap(Resources res, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeResource(res, resId, options);
        return bitmap;
    }

    /**
     * Takes the smaller of the rounded height and width ratios. For a 630 x 1500 image against 210
     * x 300, height gives round(5.0) = 5 and width gives round(3.0) = 3, so 3 is used. A side
     * smaller than its target can round to 0, which the decoder treats like 1.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = Math.round((float) height / (float) (reqHeight));
            int halfWidth = Math.round((float) width / (float) (reqWidth));
            inSampleSize = halfHeight;
            if (inSampleSize >= halfWidth) inSampleSize = halfWidth;
        }
        return inSampleSize;
    }

    public interface OnPreviewLoadListener {
        public void onPreviewLoaded(Bitmap tempBitmap, String packageName);
    }
}
