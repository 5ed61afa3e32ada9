/*
 * Paints a live wallpaper from one asset bitmap over a solid background colour, sliding the bitmap
 * sideways as the launcher scrolls. Each WallpaperEngine draws a frame and re-posts itself every
 * 20 ms on the shared handler while the outer running flag is set. Visibility and surface
 * callbacks switch that flag and the pending redraw on and off. Offset changes set the horizontal
 * position, and surface size changes update the width used in that math. The bitmap is loaded when
 * an engine is created and again when the settings_background preference changes.
 */
package com.valrator.lockscreen.locker.service;

import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.io.InputStream;

public class LiveWallpaperService extends WallpaperService implements SharedPreferences.OnSharedPreferenceChangeListener {
    public float density;
    private int screenWidth, screenHeight;
    private BitmapFactory.Options decodeOptions;
    private final Handler handler = new Handler();
    /**
     * Shared by every engine of this service. When false, drawFrame does not schedule the next
     * frame.
     */
    private boolean running = true;
    /**
     * Null until loadWallpaper succeeds. While null, drawAll paints only the background colour.
     */
    private Bitmap wallpaper;
    private AssetManager assets;

    @Override
    public void onCreate() {
        super.onCreate();
        density = getResources().getDisplayMetrics().density;
        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_4444;
        decodeOptions.inPurgeable = true;
        decodeOptions.inInputShareable = true;

        density = getResources().getDisplayMetrics().density;
        final DisplayMetrics metrics = new DisplayMetrics();

        final DisplayMetrics dm = getBaseContext().getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        // Screen diagonal in inches; large screens get double density
        final double screenInches = Math.sqrt(screenWidth * screenWidth + screenHeight	* screenHeight) / dm.densityDpi;
        // Example: a 1920×1200 display at 240 dpi has a diagonal of about 2264 / 240 ≈ 9.4 inches,
        // so density is doubled.
        if (screenInches > 9) {
            density *= 2;
        }

        assets = getAssets();
    }

    @Override
    public Engine onCreateEngine() {
        return new WallpaperEngine();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        recycleWallpaper();


        Log.d("LiveWallpaperService", "LiveWallpaperService...onDestroy");
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
        // Other keys are ignored. drawAll reads the field on each frame, so the new bitmap appears
        // within one 20 ms frame.
        if (key.equals("settings_background")) {
            loadWallpaper();
        }
    }

    private void loadWallpaper() {
        try {
            // Recycling first means a failed load leaves wallpaper null rather than holding the
            // old image.
            recycleWallpaper();
            // Strip the "file:///android_asset/" prefix to get the asset path
            final InputStream in = assets.open("file:///android_asset/wallpaper/default_wallpaper3.jpg".substring(22));
            // Closing in finally releases the asset stream even when decoding throws.
            try {
                wallpaper = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (final IOException e) {

        } catch (final OutOfMemoryError e) {
        }
    }


    private void recycleWallpaper() {
        // The field is nulled together with the recycle, so drawAll never receives a recycled
        // bitmap.
        if (wallpaper != null && !wallpaper.isRecycled()) {
            wallpaper.recycle();
            wallpaper = null;
        }
    }

    class WallpaperEngine extends Engine {
        private final Paint bitmapPaint = new Paint();
        private final Paint smoothPaint = new Paint();
        private SurfaceHolder holder;
        private Canvas canvas;
        private float bitmapX;
        private float xOffset;
        private final Runnable drawRunnable = new Runnable() {
            @Override
            public void run() {
                drawFrame();
            }

        };

        WallpaperEngine() {
            bitmapPaint.setAntiAlias(true);
            bitmapPaint.setFilterBitmap(true);
            bitmapPaint.setDither(false);
            smoothPaint.setAntiAlias(true);
            smoothPaint.setFilterBitmap(true);
            smoothPaint.setDither(true);
            // Loads the bitmap and attempts a first frame. drawFrame skips drawing when lockCanvas
            // returns null.
            loadWallpaper();
            drawFrame();
        }

        void drawAll(final Canvas canvas) {
            Log.d("LiveWallpaperService", "WallpaperEngine...drawAll...");
            if (wallpaper == null) {
                canvas.drawColor(Color.parseColor("#F772A7"));
                return;
            }
            // xOffset runs from 0 to 1 across launcher pages. Example: a 1440-pixel bitmap on a
            // 1080-pixel screen at xOffset 0.5 gives bitmapX = -0.5 × 360 = -180, showing the
            // middle.
            bitmapX = -xOffset * (wallpaper.getWidth() - screenWidth);
            // Filling first covers whatever area the bitmap does not reach.
            canvas.drawColor(Color.parseColor("#F772A7"));
            canvas.drawBitmap(wallpaper, bitmapX, 0f, null);
        }

        void drawFrame() {
            Log.d("LiveWallpaperService", "WallpaperEngine...drawFrame...");
            holder = getSurfaceHolder();
            canvas = null;
            try {
                // The canvas is posted in finally so the surface is unlocked even if drawing
                // throws.
                canvas = holder.lockCanvas();
                if (canvas != null) {
                    drawAll(canvas);
                    drawOverlay(canvas);
                }
            } finally {
                try {
                    if (canvas != null) holder.unlockCanvasAndPost(canvas);
                }catch (IllegalArgumentException e){
                    e.printStackTrace();
                }
            }
            // Removing any queued redraw before posting keeps a single frame pending, so calls
            // from visibility or offset changes do not stack extra loops.
            handler.removeCallbacks(drawRunnable);
            if (running) {
                // 20 ms per frame is about 50 frames per second.
                handler.postDelayed(drawRunnable, 20);
            }
        }

        /**
         * Empty hook, called after drawAll on every frame.
         */
        void drawOverlay(final Canvas canvas) {
        }

        @Override
        public void onCreate(final SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            setTouchEventsEnabled(true);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            handler.removeCallbacks(drawRunnable);
            Log.d("LiveWallpaperService", "WallpaperEngine...onDestroy...");
        }

        @Override
        public void onOffsetsChanged(final float xOffset, final float yOffset, final float xOffsetStep,
                                     final float yOffsetStep, final int xPixelOffset, final int yPixelOffset) {
            Log.d("LiveWallpaperService", "WallpaperEngine...onOffsetsChanged...");
            // Stored for the next frame's bitmapX. If the loop had stopped, it is restarted so the
            // new offset gets drawn.
            this.xOffset = xOffset;
            if (!running) {
                running = true;
                drawFrame();
            }
        }

        @Override
        public void onSurfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
            // drawAll uses screenWidth in the offset math, so it follows the surface width rather
            // than the display metrics read in onCreate.
            screenWidth = width;
            screenHeight = height;
            Log.d("LiveWallpaperService", "WallpaperEngine...onSurfaceChanged...");
        }

        @Override
        public void onSurfaceCreated(final SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            Log.d("LiveWallpaperService", "WallpaperEngine...onSurfaceCreated...");
        }

        @Override
        public void onSurfaceDestroyed(final SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            Log.d("LiveWallpaperService", "WallpaperEngine...onSurfaceDestroyed...");
            // Clearing running stops an in-progress drawFrame from scheduling a frame for the
            // destroyed surface.
            running = false;
            handler.removeCallbacks(drawRunnable);
        }

        @Override
        public void onVisibilityChanged(final boolean visible) {
            // running follows visibility, so a hidden engine stops redrawing until it is shown
            // again or an offset change restarts it.
            running = visible;
            if (visible) {
                drawFrame();
            } else {
                handler.removeCallbacks(drawRunnable);
            }
            Log.d("LiveWallpaperService", "WallpaperEngine...onVisibilityChanged...");
        }
    }
}
