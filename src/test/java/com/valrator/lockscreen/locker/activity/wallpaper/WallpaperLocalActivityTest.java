package com.valrator.lockscreen.locker.activity.wallpaper;

import static com.valrator.lockscreen.locker.testing.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.wallpaper.adapter.LocalWallpaperAdapter;
import com.valrator.lockscreen.locker.activity.wallpaper.crop.CropImageActivity;
import com.valrator.lockscreen.locker.activity.wallpaper.crop.CropImageView;
import com.valrator.lockscreen.locker.custom.CropBackgroundActivity;
import com.valrator.lockscreen.locker.prefs.BasedPrefs;
import com.valrator.lockscreen.locker.testing.Singletons;
import com.valrator.lockscreen.locker.utils.FileCopyUtils;
import com.valrator.lockscreen.locker.utils.LockerUtils;
import com.valrator.lockscreen.locker.utils.image.ImageCache;
import com.valrator.lockscreen.locker.ztui.ZoomImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WallpaperLocalActivityTest {

    private Application app;

    @Before
    public void setUp() {
        Singletons.reset();
        // As on a device: shared pictures and camera photos go to external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        LockerUtils.saveScreenMetrics(app);
    }

    private void copyPicture(String path) throws Exception {
        FileCopyUtils.copyToFile(app.getAssets().open("wallpaper/default_wallpaper3.jpg"), path);
    }

    private WallpaperLocalActivity openLocalWallpapers() {
        WallpaperLocalActivity local = Robolectric.buildActivity(WallpaperLocalActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return local;
    }

    private static LocalWallpaperAdapter adapter(Activity local) {
        return (LocalWallpaperAdapter) ((RecyclerView) local.findViewById(R.id.rv_wallpaper_local)).getAdapter();
    }

    /** A result handed back to the screen that asked for it, as the system does. */
    private static void deliver(Activity to, Activity from, ShadowActivity.IntentForResult asked) {
        shadowOf(to).receiveResult(asked.intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** The cropped picture is the selected wallpaper, in the file and blur the lock screen reads. */
    private void assertApplied(Activity local, String smallPath) throws Exception {
        waitFor(() -> ImageCache.getInstance(app).get("KEY_WALLPAPER_BLUR") != null);
        LocalWallpaperAdapter adapter = adapter(local);
        int index = adapter.getPaths().indexOf(smallPath);
        assertTrue(index >= 1);
        BasedPrefs prefs = new BasedPrefs(app);
        assertEquals(smallPath, prefs.getString("CURRENT_BACKGROUND_FILE_NAME", ""));
        assertEquals(index, prefs.getInt("CURRENT_BACKGROUND_INDEX", 0));
        assertTrue(new File(LockerUtils.getBackgroundPath(app)).length() > 0);
    }

    @Test
    public void galleryPictureIsCroppedAndApplied() throws Exception {
        WallpaperLocalActivity local = openLocalWallpapers();
        local.findViewById(R.id.select_photo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(local).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File picture = new File(app.getCacheDir(), "picked.jpg");
        copyPicture(picture.getPath());
        shadowOf(local).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        ShadowActivity.IntentForResult cropAsked = shadowOf(local).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), cropAsked.intent.getComponent().getClassName());
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropAsked.intent).setup().get();
        CropImageView view = crop.findViewById(R.id.crop_image);
        // The preview is prepared on a worker thread that waits for the main thread.
        waitFor(() -> view.highlights.size() == 1);
        crop.findViewById(R.id.right_rotate).performClick();
        waitFor(() -> view.highlights.size() == 1);
        crop.findViewById(R.id.positive_button).performClick();
        waitFor(crop::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        deliver(local, crop, cropAsked);

        assertApplied(local, shadowOf(crop).getResultIntent().getStringExtra("final_path"));
        // The crop of the turned picture is saved in portrait, like the screen.
        BitmapFactory.Options saved = new BitmapFactory.Options();
        saved.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(LockerUtils.getBackgroundPath(app), saved);
        assertTrue(saved.outWidth + "x" + saved.outHeight, saved.outHeight > saved.outWidth);
    }

    @Test
    public void cameraPhotoIsCroppedAndApplied() throws Exception {
        WallpaperLocalActivity local = openLocalWallpapers();
        local.findViewById(R.id.select_camera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(local).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera writes its photo where it was asked to.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        copyPicture(output.getPath());
        shadowOf(local).receiveResult(camera.intent, Activity.RESULT_OK, null);

        ShadowActivity.IntentForResult cropAsked = shadowOf(local).getNextStartedActivityForResult();
        assertEquals(CropBackgroundActivity.class.getName(), cropAsked.intent.getComponent().getClassName());
        CropBackgroundActivity crop = Robolectric.buildActivity(CropBackgroundActivity.class, cropAsked.intent)
                .setup().get();
        ZoomImageView view = crop.findViewById(R.id.zoom_image_view);
        // The picture is decoded on a worker thread; drawing it fits it into the crop window.
        waitFor(() -> {
            view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
            return view.scaledWidth > 0;
        });
        crop.findViewById(R.id.positive_button).performClick();
        waitFor(crop::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        deliver(local, crop, cropAsked);

        assertApplied(local, shadowOf(crop).getResultIntent().getStringExtra("final_path"));
    }

    @Test
    public void previewedWallpaperIsApplied() throws Exception {
        String small = WallpaperStorage.getSmallPath(app, "background_a.jpg");
        String full = WallpaperStorage.getDownloadPath(app, "background_a.jpg");
        copyPicture(small);
        copyPicture(full);
        WallpaperLocalActivity local = openLocalWallpapers();
        RecyclerView grid = local.findViewById(R.id.rv_wallpaper_local);
        assertEquals(2, grid.getChildCount());

        grid.getChildAt(1).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(local).getNextStartedActivityForResult();
        assertEquals(1, asked.intent.getIntExtra("position", -1));
        WallpaperLocalPreviewActivity preview = Robolectric.buildActivity(WallpaperLocalPreviewActivity.class, asked.intent)
                .setup().get();
        preview.findViewById(R.id.wallpaper_click).performClick();
        waitFor(preview::isFinishing);
        // The full copy of the listed small one is what the lock screen shows.
        assertEquals(new File(full).length(), new File(LockerUtils.getBackgroundPath(app)).length());
        deliver(local, preview, asked);

        assertEquals(app.getString(R.string.set_wallpaper), ShadowToast.getTextOfLatestToast());
        assertApplied(local, small);
    }

    @Test
    public void deletingAWallpaperRemovesItsFilesAndKeepsTheSelection() throws Exception {
        String[] names = {"background_a.jpg", "background_b.jpg"};
        for (String name : names) {
            copyPicture(WallpaperStorage.getSmallPath(app, name));
            copyPicture(WallpaperStorage.getDownloadPath(app, name));
        }
        String current = WallpaperStorage.getSmallPath(app, "background_b.jpg");
        new BasedPrefs(app).putString("CURRENT_BACKGROUND_FILE_NAME", current);
        WallpaperLocalActivity local = openLocalWallpapers();
        LocalWallpaperAdapter adapter = adapter(local);
        String deleted = adapter.getPaths().get(1);
        assertEquals(current, adapter.getPaths().get(2));

        shadowOf(local).clickMenuItem(R.id.menu_edit);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = local.findViewById(R.id.rv_wallpaper_local);
        grid.getChildAt(1).findViewById(R.id.delete_image).performClick();

        assertFalse(new File(deleted).exists());
        assertFalse(new File(WallpaperStorage.getDownloadPath(app, "background_a.jpg")).exists());
        assertEquals(Arrays.asList("file:///android_asset/wallpaper/default_wallpaper3.jpg", current), adapter.getPaths());
        // The current wallpaper moved up a row and stays the selected one.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(grid.getChildAt(1));
        assertEquals(android.view.View.VISIBLE, grid.getChildAt(1).findViewById(R.id.select_image).getVisibility());
    }
}
