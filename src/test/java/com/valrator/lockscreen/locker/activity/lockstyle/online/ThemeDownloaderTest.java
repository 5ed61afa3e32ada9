package com.valrator.lockscreen.locker.activity.lockstyle.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.valrator.lockscreen.locker.activity.lockstyle.db.StyleItem;
import com.valrator.lockscreen.locker.activity.lockstyle.db.ThemeDao;
import com.valrator.lockscreen.locker.utils.LockerUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ThemeDownloaderTest {

    /** Writes a theme zip whose first entry is its folder, as the theme server sends it. */
    static void writeThemeZip(String path, String folder) throws Exception {
        new File(path).getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(path))) {
            zip.putNextEntry(new ZipEntry(folder + "/"));
            zip.closeEntry();
            zip.putNextEntry(new ZipEntry(folder + "/config.json"));
            zip.write("{\"mask_count\":0}".getBytes("UTF-8"));
            zip.closeEntry();
        }
    }

    @Test
    public void aDownloadedThemeIsUnzippedOnceAndListedWhereTheStyleScreensLook() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String url = "http://api.lockthemes.example/files/themes/aurora.zip";
        writeThemeZip(LockerUtils.getLockStyleFilePath(context, url), "aurora");

        ThemeDownloader downloader = new ThemeDownloader(context);
        StyleItem item = downloader.resolveTheme(url, "Aurora");

        assertNotNull(item);
        assertEquals(4, item.style);
        assertTrue(new File(item.filePath, "config.json").exists());
        assertTrue(downloader.isDownloaded(url));
        List<StyleItem> listed = new ThemeDao(context).getAll();
        assertEquals(1, listed.size());
        assertEquals(item.id, listed.get(0).id);
        assertEquals(url, listed.get(0).downloadUrl);

        // Saved once: a second completion report adds nothing.
        assertNull(downloader.resolveTheme(url, "Aurora"));
        assertEquals(1, new ThemeDao(context).getAll().size());
    }
}
