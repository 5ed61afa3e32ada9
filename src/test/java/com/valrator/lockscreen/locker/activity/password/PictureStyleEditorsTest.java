package com.valrator.lockscreen.locker.activity.password;

import static com.valrator.lockscreen.locker.testing.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.PictureStyleActivity;
import com.valrator.lockscreen.locker.custom.CropGridPictureActivity;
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
import com.valrator.lockscreen.locker.ztui.materialdesign.SwitchButton;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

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
    public static <T extends Activity> Intent pickAndCrop(Activity editor, Class<T> cropScreen, int color) throws Exception {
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

    /** Taps the settings tab's border switch; returns the border state it shows then. */
    static boolean toggleBorder(Activity editor) {
        ViewPager pager = (ViewPager) editor.findViewById(R.id.pager);
        pager.setCurrentItem(2);
        idle();
        View settings = ((TabPagerAdapter) pager.getAdapter()).getItem(2).getView();
        settings.findViewById(R.id.border_switch).performClick();
        idle();
        return ((SwitchButton) settings.findViewById(R.id.show_border)).isChecked();
    }

    /**
     * The photo editors: a shape and a colour are picked, the border switched, and key 5 gets a
     * photo; apply writes the look, the photo and every key's finished picture where the lock
     * screen reads them, then sets up the password of the style.
     */
    private void photoEditor(Class<? extends PictureStyleActivity> editorClass, int style, String prefix,
                             String keys, String colorKey, String[] keysShown, Class<?> passwordScreen,
                             int passwordStyle) throws Exception {
        PictureStyleActivity editor = openEditor(editorClass, style);
        tapTab(editor, 0, 2);
        tapTab(editor, 1, 3);
        boolean border = toggleBorder(editor);

        View keypad = editor.findViewById(R.id.locker);
        int rows = keysShown.length == 10 ? 4 : 3;
        tap(keypad, keypad.getWidth() / 2f, keypad.getHeight() * 1.5f / rows);
        Intent crop = pickAndCrop(editor, CropPictureActivity.class, 0xFFCC3366);
        assertEquals(prefix + "5.jpg", crop.getStringExtra("UNLOCK_BITMAP_PATH"));
        File photo = new File(LockerUtils.getDataPath(editor, prefix + "5.jpg"));
        assertEquals(ScreenSize.getInstance().defaultImageSize, BitmapFactory.decodeFile(photo.getPath()).getWidth());

        applyThroughPasswordSetup(editor, passwordScreen);
        BasedPrefs prefs = new BasedPrefs(editor);
        assertEquals(2, prefs.getInt(keys + "_STYLE_SHAPE", -1));
        assertEquals(editor.getResources().getColor(LockStyleConstants.textColorIds[3]),
                prefs.getInt(keys + colorKey, 0));
        assertEquals(border, prefs.getBoolean(keys + "_SHOW_BORDER", !border));
        for (String key : keysShown) {
            assertTrue(new File(LockerUtils.getDataPath(editor, prefix + "mask_" + key + ".jpg")).exists());
        }
        LockerSettings settings = LockerSettings.getInstance(editor);
        assertEquals(style, settings.unlockStyle);
        assertEquals(passwordStyle, settings.unlockPasswordStyle);
    }

    private static final String[] DIGITS = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
    private static final String[] POINTS = {"1", "2", "3", "4", "5", "6", "7", "8", "9"};

    @Test
    public void theDigitPhotoEditorSavesItsLookPhotosAndKeysThenSetsUpTheNumberPassword() throws Exception {
        photoEditor(LockDPictureStyleActivity.class, 3, "pnin_", "PICTURE", "_FONT_COLOR", DIGITS,
                LockNumberPasswordActivity.class, 1);
    }

    @Test
    public void theHeartPhotoEditorSavesItsLookPhotosAndKeysThenSetsUpTheNumberPassword() throws Exception {
        photoEditor(LockLPictureStyleActivity.class, 5, "lnin_", "LPICTURE", "_FONT_COLOR", DIGITS,
                LockNumberPasswordActivity.class, 1);
    }

    @Test
    public void theCirclePhotoEditorSavesItsLookPhotosAndKeysThenSetsUpTheNumberPassword() throws Exception {
        photoEditor(LockCircleStyleActivity.class, 8, "cnin_", "CIRCLE", "_FONT_COLOR", DIGITS,
                LockNumberPasswordActivity.class, 1);
    }

    @Test
    public void thePatternPhotoEditorSavesItsLookPhotosAndPointsThenSetsUpThePatternPassword() throws Exception {
        photoEditor(LockPPictureStyleActivity.class, 4, "ppin_", "PPICTURE", "_BORDER_COLOR", POINTS,
                LockPPicturePasswordActivity.class, 2);
    }

    @Test
    public void thePatternPhotoEditorShowsTheStoredPictureScale() {
        new BasedPrefs(RuntimeEnvironment.getApplication()).putFloat("PPICTURE_PICTURE_SCALE", 1.05f);
        LockPPictureStyleActivity editor = openEditor(LockPPictureStyleActivity.class, 4);
        ViewPager pager = (ViewPager) editor.findViewById(R.id.pager);
        pager.setCurrentItem(2);
        idle();
        View settings = ((TabPagerAdapter) pager.getAdapter()).getItem(2).getView();
        // The bar's 0..60 is the scale 0.70..1.30.
        assertEquals(35, ((DiscreteSeekBar) settings.findViewById(R.id.scale)).getProgress());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void thePatternPhotoEditorDrawsTheBorderInTheChosenColour() throws Exception {
        BasedPrefs stored = new BasedPrefs(RuntimeEnvironment.getApplication());
        stored.putFloat("PPICTURE_PICTURE_SCALE", 0.8f);
        stored.putInt("PPICTURE_BORDER_ALPH", 255);
        LockPPictureStyleActivity editor = openEditor(LockPPictureStyleActivity.class, 4);
        tapTab(editor, 1, 3);

        applyThroughPasswordSetup(editor, LockPPicturePasswordActivity.class);
        // The border shows between the photo, at 0.8 of the cell, and the edge of the shape.
        Bitmap point = BitmapFactory.decodeFile(LockerUtils.getPpInMaskPath(editor, "5"));
        assertEquals(editor.getResources().getColor(LockStyleConstants.textColorIds[3]),
                point.getPixel(point.getWidth() / 2, point.getHeight() / 20));
    }

    @Test
    public void theNumberEditorSavesTheKeyShapeAndColourThenSetsUpTheNumberPassword() throws Exception {
        LockNumberStyleActivity editor = openEditor(LockNumberStyleActivity.class, 2);
        tapTab(editor, 0, 4);
        tapTab(editor, 1, 1);

        applyThroughPasswordSetup(editor, LockNumberPasswordActivity.class);
        BasedPrefs prefs = new BasedPrefs(editor);
        // The lock screen's keypad takes the shape as an index into the style's key pictures.
        assertEquals(4, prefs.getInt("DIGIT_SHAPE_RESID", -1));
        assertEquals(editor.getResources().getColor(LockStyleConstants.textColorIds[1]),
                prefs.getInt("DIGIT_COLOR", 0));
        assertEquals(2, LockerSettings.getInstance(editor).unlockStyle);
    }

    @Test
    public void theGridPictureEditorCutsOnePhotoIntoTwelveTilesThenSetsUpTheNumberPassword() throws Exception {
        LockGPictureActivity editor = openEditor(LockGPictureActivity.class, 11);
        // Nothing to apply before a photo is added.
        editor.findViewById(R.id.float_button_apply).performClick();
        idle();
        assertEquals(null, shadowOf(editor).peekNextStartedActivityForResult());

        editor.findViewById(R.id.image_add).performClick();
        pickAndCrop(editor, CropGridPictureActivity.class, 0xFF33AA66);
        for (int tile = 0; tile < 12; tile++) {
            assertTrue(new File(LockerUtils.getGridImagePath(editor, String.valueOf(tile))).exists());
        }
        tapTab(editor, 0, 5);

        applyThroughPasswordSetup(editor, LockGPicturePasswordActivity.class);
        BasedPrefs prefs = new BasedPrefs(editor);
        assertTrue(prefs.getBoolean("GRID_PICTURE_ADDED", false));
        assertEquals(editor.getResources().getColor(LockStyleConstants.textColorIds[5]),
                prefs.getInt("GRID_FONT_COLOR", 0));
        for (int tile = 0; tile < 12; tile++) {
            assertTrue(new File(LockerUtils.getGpInMaskPath(editor, String.valueOf(tile))).exists());
        }
        assertEquals(11, LockerSettings.getInstance(editor).unlockStyle);
    }
}
