package com.valrator.lockscreen.locker.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.Surface;
import android.view.SurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperServiceTest {

    /** The surface the system hands the engine: here each frame is drawn on a new bitmap. */
    private static class FrameHolder implements SurfaceHolder {
        final List<Canvas> frames = new ArrayList<>();

        public Canvas lockCanvas() {
            Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
            frames.add(canvas);
            return canvas;
        }

        public Canvas lockCanvas(Rect dirty) {
            return lockCanvas();
        }

        public void unlockCanvasAndPost(Canvas canvas) {
        }

        public void addCallback(Callback callback) {
        }

        public void removeCallback(Callback callback) {
        }

        public boolean isCreating() {
            return false;
        }

        public void setType(int type) {
        }

        public void setFixedSize(int width, int height) {
        }

        public void setSizeFromLayout() {
        }

        public void setFormat(int format) {
        }

        public void setKeepScreenOn(boolean screenOn) {
        }

        public Rect getSurfaceFrame() {
            return new Rect(0, 0, 320, 480);
        }

        public Surface getSurface() {
            return null;
        }
    }

    @Test
    public void pickedServiceDrawsTheBundledWallpaperWhileVisible() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(
                new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA);
        assertEquals(1, services.size());
        assertEquals("android.permission.BIND_WALLPAPER", services.get(0).serviceInfo.permission);
        // What the picker reads: the service's wallpaper description.
        WallpaperInfo info = new WallpaperInfo(context, services.get(0));
        assertEquals(LiveWallpaperService.class.getName(), info.getServiceName());

        final FrameHolder holder = new FrameHolder();
        LiveWallpaperService service = Robolectric.setupService(LiveWallpaperService.class);
        LiveWallpaperService.WallpaperEngine engine = service.new WallpaperEngine() {
            @Override
            public SurfaceHolder getSurfaceHolder() {
                return holder;
            }
        };

        assertEquals(1, holder.frames.size());
        String frame = shadowOf(holder.frames.get(0)).getDescription();
        // The pink ground, then the wallpaper picture over it.
        assertTrue(frame, frame.contains("draw color " + Color.parseColor("#F772A7") + "\nBitmap"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(holder.frames.size() >= 5);
        engine.onVisibilityChanged(false);
        int drawn = holder.frames.size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(drawn, holder.frames.size());
    }
}
