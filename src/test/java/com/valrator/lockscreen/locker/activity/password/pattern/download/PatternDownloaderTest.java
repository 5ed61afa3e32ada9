package com.valrator.lockscreen.locker.activity.password.pattern.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.valrator.lockscreen.locker.activity.password.pattern.storage.PatternDao;
import com.valrator.lockscreen.locker.activity.password.pattern.storage.PatternItem;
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
public class PatternDownloaderTest {

    private static void writePatternZip(String path, String folder) throws Exception {
        new File(path).getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(path))) {
            zip.putNextEntry(new ZipEntry(folder + "/"));
            zip.closeEntry();
            for (int i = 1; i <= 9; i++) {
                for (String kind : new String[]{"normal_", "pressed_"}) {
                    zip.putNextEntry(new ZipEntry(folder + "/" + kind + i + ".png"));
                    zip.write(new byte[]{1});
                    zip.closeEntry();
                }
            }
        }
    }

    @Test
    public void aDownloadedPatternJoinsTheStoredPatternsSwitchedOnAfterTheBuiltInOnes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String url = "http://api.patterns.example/files/patterns/dots.zip";
        writePatternZip(LockerUtils.getDownloadedFilePath(context, url), "dots");

        PatternDownloader downloader = new PatternDownloader(context, false);
        PatternItem item = downloader.savePattern(url, "Dots");

        assertNotNull(item);
        assertEquals(1002, item.resourceType);
        assertEquals(1, item.openOrClose);
        // The four built-in sets take the orders 0 to 3.
        assertEquals(4, item.order);
        assertTrue(new File(LockerUtils.getNormalPath(item.filePath, 9)).exists());
        List<PatternItem> stored = new PatternDao(context).queryAll();
        assertEquals(1, stored.size());
        assertEquals(item.id, stored.get(0).id);
        assertEquals("Dots", stored.get(0).title);
        assertEquals(url, stored.get(0).downloadUrl);

        // A second completion report of the same download stores nothing.
        assertNull(downloader.savePattern(url, "Dots"));
        assertEquals(1, new PatternDao(context).queryAll().size());
    }
}
