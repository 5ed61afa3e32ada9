package com.valrator.lockscreen.locker.ztui.lockstyle;

import com.valrator.lockscreen.locker.testing.Singletons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.valrator.lockscreen.locker.utils.LockerUtils;
import com.valrator.lockscreen.locker.utils.ScreenSize;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LockStylePictureShapeViewTest {

    @Before
    public void resetSingletons() {
        Singletons.reset();
    }

    @Test
    public void everyDigitKeyIsSavedAtTheKeySizeForTheLockScreen() {
        Context context = RuntimeEnvironment.getApplication();
        ScreenSize.getInstance().numberCellSize = 96;
        Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        LockerUtils.saveBitmapPng(LockerUtils.getCnInPath(context, "7"), photo);

        LockStylePictureShapeView editor = new LockStylePictureShapeView(context);
        // style 8 (circle photos), shape 1 (circle), no digits, no border, full picture size
        editor.setupLocker(8, 1f, 1, false, false, Color.WHITE, 255, 1f);
        editor.saveMaskPictures();

        for (int digit = 0; digit <= 9; digit++) {
            assertTrue(new File(LockerUtils.getCnInMaskPath(context, String.valueOf(digit))).exists());
        }
        Bitmap key = BitmapFactory.decodeFile(LockerUtils.getCnInMaskPath(context, "7"));
        assertEquals(96, key.getWidth());
        assertEquals(96, key.getHeight());
    }
}
