package com.valrator.lockscreen.locker.theme.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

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
public class ThemeAssetInstallerTest {

    @Test
    public void aCopiedThemeZipIsRegisteredOnceAsALocalTheme() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File zipFile = new File(LockerUtils.getLockStyleDir(context), "tide.zip");
        zipFile.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile))) {
            zip.putNextEntry(new ZipEntry("tide/"));
            zip.closeEntry();
            zip.putNextEntry(new ZipEntry("tide/preview.jpg"));
            zip.write(new byte[]{1});
            zip.closeEntry();
        }
        ThemeAssetInstaller installer = new ThemeAssetInstaller(context);

        String folder = installer.readThemeFile("tide.zip", "tide_theme");
        assertNotNull(folder);
        List<StyleItem> themes = new ThemeDao(context).getAll();
        assertEquals(1, themes.size());
        assertEquals(4, themes.get(0).style);
        assertEquals(folder, themes.get(0).filePath);

        // Installed before: the folder is given again and no second row is added.
        assertNotNull(installer.readThemeFile("tide.zip", "tide_theme"));
        assertEquals(1, new ThemeDao(context).getAll().size());
    }
}
