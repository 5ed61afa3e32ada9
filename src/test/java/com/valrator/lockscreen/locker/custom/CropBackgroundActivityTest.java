package com.valrator.lockscreen.locker.custom;

import static com.valrator.lockscreen.locker.testing.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.wallpaper.WallpaperStorage;
import com.valrator.lockscreen.locker.testing.Singletons;
import com.valrator.lockscreen.locker.utils.FileCopyUtils;
import com.valrator.lockscreen.locker.utils.LockerUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CropBackgroundActivityTest {

    @Test
    public void cancelStillReturnsTheWholePhotoAsAWallpaper() throws Exception {
        Singletons.reset();
        // As on a device: shared pictures and camera photos go to external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        LockerUtils.saveScreenMetrics(app);
        FileCopyUtils.copyToFile(app.getAssets().open("wallpaper/default_wallpaper3.jpg"),
                LockerUtils.getCameraImagePath());
        Intent intent = new Intent(app, CropBackgroundActivity.class)
                .putExtra("EXTRA_IMAGE_FROM", "EXTRA_IMAGE_FROM_CAMERA");
        CropBackgroundActivity crop = Robolectric.buildActivity(CropBackgroundActivity.class, intent).setup().get();

        crop.findViewById(R.id.cancel_button).performClick();
        waitFor(crop::isFinishing);

        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        String small = shadowOf(crop).getResultIntent().getStringExtra("final_path");
        ArrayList<String> wallpapers = new ArrayList<>();
        WallpaperStorage.collectWallpapers(wallpapers, app);
        assertTrue(wallpapers.contains(small));
        assertTrue(new File(WallpaperStorage.resolveLocalPath(app, small)).length() > 0);
    }
}
