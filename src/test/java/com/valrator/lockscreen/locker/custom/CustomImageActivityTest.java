package com.valrator.lockscreen.locker.custom;

import static com.valrator.lockscreen.locker.testing.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.password.LockPatternPasswordActivity;
import com.valrator.lockscreen.locker.prefs.BasedPrefs;
import com.valrator.lockscreen.locker.prefs.LockerSettings;
import com.valrator.lockscreen.locker.testing.DeviceStandIn;
import com.valrator.lockscreen.locker.testing.Singletons;
import com.valrator.lockscreen.locker.utils.LockStyleRouter;
import com.valrator.lockscreen.locker.utils.LockerUtils;
import com.valrator.lockscreen.locker.utils.ScreenSize;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;


@RunWith(RobolectricTestRunner.class)
public class CustomImageActivityTest {

    @Before
    public void setUp() {
        Singletons.reset();
        // As the splash screen does when the program starts.
        LockerUtils.saveScreenMetrics(RuntimeEnvironment.getApplication());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The button opens the gallery; the photo picked is cut to the shape in the crop screen. */
    private static void cropImage(Activity editor, int button, int shape, int color) throws Exception {
        editor.findViewById(button).performClick();
        DeviceStandIn.pick(editor, DeviceStandIn.photo(editor, "pattern" + color, color, 400, 300));
        Intent crop = shadowOf(editor).getNextStartedActivity();
        assertEquals(CropShapeActivity.class.getName(), crop.getComponent().getClassName());
        CropShapeActivity cropper = Robolectric.buildActivity(CropShapeActivity.class, crop).setup().get();
        ImageView shown = (ImageView) cropper.findViewById(R.id.image);
        waitFor(() -> shown.getDrawable() != null);
        cropper.findViewById(R.id.crop_shape).performClick();
        PopupWindow shapes = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        shapes.getContentView().findViewById(shape).performClick();
        idle();
        cropper.findViewById(R.id.button_save).performClick();
        waitFor(cropper::isFinishing);
    }

    @Test
    public void customPatternImagesAreCutToAShapeAndBecomeThePatternTheLockScreenDraws() throws Exception {
        Intent intent = LockStyleRouter.createStyleIntent(RuntimeEnvironment.getApplication(), 10);
        intent.putExtra("verify_password", false);
        CustomImageActivity editor = Robolectric.buildActivity(CustomImageActivity.class, intent).setup().get();

        cropImage(editor, R.id.load_normal_image, R.id.shape_star, 0xFF2255AA);
        cropImage(editor, R.id.load_pressed_image, R.id.shape_love, 0xFFAA2255);
        int size = ScreenSize.getInstance().defaultImageSize;
        assertEquals(size, BitmapFactory.decodeFile(LockerUtils.getPtNormalPath(editor)).getWidth());
        assertEquals(size, BitmapFactory.decodeFile(LockerUtils.getPtPressedPath(editor)).getWidth());

        boolean strokes = LockerSettings.getInstance(editor).showCropStrokes;
        editor.findViewById(R.id.show_crop_layout).performClick();
        assertEquals(!strokes, new BasedPrefs(editor).getBoolean("SHOW_CROP_STROKES", strokes));

        editor.findViewById(R.id.button_ok).performClick();
        ShadowActivity.IntentForResult setup = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(LockPatternPasswordActivity.class.getName(), setup.intent.getComponent().getClassName());
        shadowOf(editor).receiveResult(setup.intent, Activity.RESULT_OK, null);
        idle();
        assertTrue(editor.isFinishing());
        assertEquals("PATTERN_OUT_APP", new BasedPrefs(editor).getString("LOCK_PATTERN_SOURCE", ""));
        assertEquals(1, LockerSettings.getInstance(editor).unlockStyle);
    }
}
