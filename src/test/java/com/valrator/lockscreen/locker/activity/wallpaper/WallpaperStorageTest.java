package com.valrator.lockscreen.locker.activity.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.valrator.lockscreen.locker.activity.wallpaper.online.WallpaperItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class WallpaperStorageTest {

    @Test
    public void downloadedWallpapersAreListedAfterTheBundledOne() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        WallpaperItem item = new WallpaperItem();
        item.imageUrl = "http://wallpapers.example/img/42.jpg";
        assertFalse(item.checkDownloaded(context));

        // What a download writes: a full copy and a small copy named after the URL.
        String small = WallpaperStorage.getSmallWallpaperPath(context, item.imageUrl);
        String full = WallpaperStorage.getDownloadWallpaperPath(context, item.imageUrl);
        assertTrue(small.endsWith(File.separator + "background_42.jpg"));
        assertTrue(new File(small).createNewFile());
        assertTrue(new File(full).createNewFile());
        String cropped = WallpaperStorage.getBackgroundDir(context) + "background_cropped.jpg";
        assertTrue(new File(cropped).createNewFile());
        assertTrue(new File(WallpaperStorage.getBackgroundDir(context) + "other.jpg").createNewFile());

        assertTrue(item.checkDownloaded(context));
        ArrayList<String> wallpapers = new ArrayList<>();
        wallpapers.add("stale");
        assertEquals(3, WallpaperStorage.collectWallpapers(wallpapers, context));
        assertEquals("file:///android_asset/wallpaper/default_wallpaper3.jpg", wallpapers.get(0));
        assertEquals(small, wallpapers.get(1));
        assertEquals(cropped, wallpapers.get(2));
        // The preview shows the full copy of a listed small one, when there is one.
        assertEquals(full, WallpaperStorage.resolveLocalPath(context, small));
        assertEquals(cropped, WallpaperStorage.resolveLocalPath(context, cropped));
    }
}
