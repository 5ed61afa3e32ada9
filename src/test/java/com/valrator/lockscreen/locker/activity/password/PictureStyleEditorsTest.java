package com.valrator.lockscreen.locker.activity.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.PictureStyleActivity;
import com.valrator.lockscreen.locker.custom.CropPictureActivity;
import com.valrator.lockscreen.locker.prefs.BasedPrefs;
import com.valrator.lockscreen.locker.prefs.LockerSettings;
import com.valrator.lockscreen.locker.testing.DeviceStandIn;
import com.valrator.lockscreen.locker.testing.Singletons;
import com.valrator.lockscreen.locker.utils.LockStyleConstants;
import com.valrator.lockscreen.locker.utils.LockStyleRouter;
import com.valrator.lockscreen.locker.utils.LockerUtils;
import com.valrator.lockscreen.locker.utils.ScreenSize;
import com.valrator.lockscreen.locker.ztui.TabPagerAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PictureStyleEditorsTest {

    @Before
    public void setUp() {
        Singletons.reset();
        // As the splash screen does when the program starts.
        LockerUtils.saveScreenMetrics(RuntimeEnvironment.getApplication());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The editor of style as the password page starts it (LockStyleRouter.createStyleIntent). */
    static <T extends Activity> T openEditor(Class<T> editor, int style) {
        Intent intent = LockStyleRouter.createStyleIntent(RuntimeEnvironment.getApplication(), style);
        assertEquals(editor.getName(), intent.getComponent().getClassName());
        intent.putExtra("verify_password", false);
        return Robolectric.buildActivity(editor, intent).setup().get();
    }

    /** Taps cell of the grid on tab page of the editor (shape, colour...). */
    static void tapTab(Activity editor, int page, int cell) {
        ViewPager pager = (ViewPager) editor.findViewById(R.id.pager);
        pager.setCurrentItem(page);
        idle();
        View tab = ((TabPagerAdapter) pager.getAdapter()).getItem(page).getView();
        GridView grid = (GridView) tab.findViewById(R.id.number_shape);
        grid.getAdapter().getView(cell, null, grid).findViewById(R.id.item_layout).performClick();
        idle();
    }

    static void tap(View view, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    static Intent next(Activity activity, Class<?> expected) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(expected.getName(), started.intent.getComponent().getClassName());
        return started.intent;
    }

    /**
     * Answers the gallery the editor opened with a photo, runs the crop screen it then opens and
     * hands its result back; returns the crop screen's intent.
     */
    static <T extends Activity> Intent pickAndCrop(Activity editor, Class<T> cropScreen, int color) throws Exception {
        DeviceStandIn.pick(editor, DeviceStandIn.photo(editor, "photo" + color, color, 300, 400));
        ShadowActivity.IntentForResult crop = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(cropScreen.getName(), crop.intent.getComponent().getClassName());
        T cropper = Robolectric.buildActivity(cropScreen, crop.intent).setup().get();
        ImageView shown = (ImageView) cropper.findViewById(R.id.image);
        waitFor(() -> shown.getDrawable() != null);
        cropper.findViewById(R.id.button_save).performClick();
        waitFor(cropper::isFinishing);
        shadowOf(editor).receiveResult(crop.intent, Activity.RESULT_OK, null);
        idle();
        return crop.intent;
    }

    /** Apply, then the number password screen it opens sets a password and answers OK. */
    static void applyThroughPasswordSetup(Activity editor, Class<?> passwordScreen) throws Exception {
        editor.findViewById(R.id.float_button_apply).performClick();
        waitFor(() -> shadowOf(editor).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult setup = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(passwordScreen.getName(), setup.intent.getComponent().getClassName());
        assertEquals(1, setup.requestCode);
        shadowOf(editor).receiveResult(setup.intent, Activity.RESULT_OK, null);
        idle();
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
    }

    /**
     * The digit-photo editors (3, 5, 8): a shape and a colour are picked, key 5 gets a photo, and
     * apply writes the look, the photo and every key's finished picture where the lock screen
     * reads them, then sets up the number password.
     */
    private void digitPhotoEditor(Class<? extends PictureStyleActivity> editorClass, int style,
                                  String prefix, String keys) throws Exception {
        PictureStyleActivity editor = openEditor(editorClass, style);
        tapTab(editor, 0, 2);
        tapTab(editor, 1, 3);

        View keypad = editor.findViewById(R.id.locker);
        tap(keypad, keypad.getWidth() / 2f, keypad.getHeight() * 1.5f / 4f);
        Intent crop = pickAndCrop(editor, CropPictureActivity.class, 0xFFCC3366);
        assertEquals(prefix + "5.jpg", crop.getStringExtra("UNLOCK_BITMAP_PATH"));
        File photo = new File(LockerUtils.getDataPath(editor, prefix + "5.jpg"));
        assertEquals(ScreenSize.getInstance().defaultImageSize, BitmapFactory.decodeFile(photo.getPath()).getWidth());

        applyThroughPasswordSetup(editor, LockNumberPasswordActivity.class);
        BasedPrefs prefs = new BasedPrefs(editor);
        assertEquals(2, prefs.getInt(keys + "_STYLE_SHAPE", -1));
        assertEquals(editor.getResources().getColor(LockStyleConstants.textColorIds[3]),
                prefs.getInt(keys + "_FONT_COLOR", 0));
        for (int digit = 0; digit <= 9; digit++) {
            assertTrue(new File(LockerUtils.getDataPath(editor, prefix + "mask_" + digit + ".jpg")).exists());
        }
        LockerSettings settings = LockerSettings.getInstance(editor);
        assertEquals(style, settings.unlockStyle);
        assertEquals(1, settings.unlockPasswordStyle);
    }

    @Test
    public void theDigitPhotoEditorSavesItsLookPhotosAndKeysThenSetsUpTheNumberPassword() throws Exception {
        digitPhotoEditor(LockDPictureStyleActivity.class, 3, "pnin_", "PICTURE");
    }
}
