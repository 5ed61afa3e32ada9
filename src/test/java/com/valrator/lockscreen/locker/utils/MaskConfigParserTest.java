package com.valrator.lockscreen.locker.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.valrator.lockscreen.locker.activity.lockstyle.pattern.LockStyle;
import com.valrator.lockscreen.locker.activity.lockstyle.pattern.PatternCell;
import com.valrator.lockscreen.locker.activity.lockstyle.pattern.PatternStyle;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MaskConfigParserTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void slotsAndForegroundAreScaledFromTheDesignSizeToTheScreen() throws Exception {
        File style = folder.newFolder("aurora");
        String config = "{\"mask_count\":1,\"width\":1080,\"height\":1920,\"sc_type\":1,"
                + "\"masks\":[{\"frame\":{\"x\":100,\"y\":200,\"w\":400,\"h\":300,\"size\":400},"
                + "\"svg\":\"M0,0 L400,0 L400,300 Z\",\"image\":\"mask_1.jpg\"}],"
                + "\"foreground_frame\":{\"x\":0,\"y\":40,\"w\":1080,\"h\":600,\"size\":1080},"
                + "\"foreground_image\":\"front.png\",\"font_name\":\"\"}";
        try (FileOutputStream out = new FileOutputStream(new File(style, "config.json"))) {
            out.write(config.getBytes("UTF-8"));
        }

        // A 540 x 960 screen is half the 1080 x 1920 design.
        PatternStyle parsed = new MaskConfigParser(540, 960).parseConfig(style.getPath());

        assertEquals(540, parsed.getWidth());
        assertEquals(960, parsed.getHeight());
        PatternCell slot = parsed.getCells().get(0);
        LockStyle frame = slot.getStyle();
        assertEquals(50, frame.getX());
        assertEquals(100, frame.getY());
        assertEquals(200, frame.getWidth());
        assertEquals(150, frame.getHeight());
        assertEquals(style.getPath() + File.separator + "mask_1.jpg", slot.getText());
        assertFalse(slot.getPath().isEmpty());
        assertEquals(20, parsed.getTheme().getY());
        assertEquals(style.getPath() + File.separator + "front.png", parsed.getBackground());
    }
}
