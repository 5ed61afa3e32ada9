package com.valrator.lockscreen.locker.activity.wallpaper.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.wallpaper.WallpaperStorage;
import com.valrator.lockscreen.locker.utils.FileCopyUtils;
import com.valrator.lockscreen.locker.utils.LockerUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class CropImageActivityTest {

    @Test
    public void croppedPictureIsSavedListedAndMadeTheWallpaper() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LockerUtils.saveScreenMetrics(app);
        File picture = new File(app.getCacheDir(), "picked.jpg");
        FileCopyUtils.copyToFile(app.getAssets().open("wallpaper/default_wallpaper3.jpg"), picture.getPath());

        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        CropHelper.from(Uri.fromFile(picture), Uri.fromFile(new File(app.getCacheDir(), "cropped")))
                .configure().start(caller);
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        // WallpaperLocalActivity takes "final_path" only from request 32.
        assertEquals(32, started.requestCode);

        final CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, started.intent)
                .setup().get();
        final CropImageView view = crop.findViewById(R.id.crop_image);
        // The preview is prepared on a worker thread that waits for the main thread.
        waitFor(() -> view.highlights.size() == 1);
        crop.findViewById(R.id.positive_button).performClick();
        waitFor(crop::isFinishing);

        ShadowActivity result = shadowOf(crop);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        String smallPath = result.getResultIntent().getStringExtra("final_path");
        assertTrue(new File(smallPath).exists());
        ArrayList<String> wallpapers = new ArrayList<>();
        WallpaperStorage.collectWallpapers(wallpapers, app);
        assertTrue(wallpapers.contains(smallPath));
        assertTrue(new File(LockerUtils.getBackgroundPath(app)).exists());
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
