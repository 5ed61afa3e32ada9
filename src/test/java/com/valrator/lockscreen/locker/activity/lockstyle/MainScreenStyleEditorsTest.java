package com.valrator.lockscreen.locker.activity.lockstyle;

import static com.valrator.lockscreen.locker.testing.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.password.PictureStyleEditorsTest;
import com.valrator.lockscreen.locker.custom.CropPictureActivity;
import com.valrator.lockscreen.locker.database.SharedPrefStore;
import com.valrator.lockscreen.locker.prefs.BasedPrefs;
import com.valrator.lockscreen.locker.testing.Singletons;
import com.valrator.lockscreen.locker.utils.LockStyleConstants;
import com.valrator.lockscreen.locker.utils.LockerUtils;
import com.valrator.lockscreen.locker.ztui.TabPagerAdapter;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainScreenStyleEditorsTest {

    @Before
    public void setUp() {
        Singletons.reset();
        // As the splash screen does when the program starts.
        LockerUtils.saveScreenMetrics(RuntimeEnvironment.getApplication());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The editor a tile of the local main-screen styles opens (0 Slide, 1 My Name, 2 Puzzle). */
    private static <T extends Activity> T openFromLocalStyles(int tile, Class<T> editor) {
        LocalMainScreenStyleActivity styles = Robolectric.buildActivity(LocalMainScreenStyleActivity.class).setup().get();
        GridView grid = (GridView) styles.findViewById(R.id.gv_main_screen_style_local);
        grid.getAdapter().getView(tile, null, grid).findViewById(R.id.fl_main_screen_style_item).performClick();
        ShadowActivity.IntentForResult open = shadowOf(styles).getNextStartedActivityForResult();
        assertEquals(editor.getName(), open.intent.getComponent().getClassName());
        return Robolectric.buildActivity(editor, open.intent).setup().get();
    }

    /** The tab page of the editor's pager. */
    private static View tab(Activity editor, int page) {
        ViewPager pager = (ViewPager) editor.findViewById(R.id.pager);
        pager.setCurrentItem(page);
        idle();
        return ((TabPagerAdapter) pager.getAdapter()).getItem(page).getView();
    }

    /** Taps the view target of cell in the grid of the tab page. */
    private static void tapGrid(Activity editor, int page, int gridId, int cell, int target) {
        GridView grid = (GridView) tab(editor, page).findViewById(gridId);
        grid.getAdapter().getView(cell, null, grid).findViewById(target).performClick();
        idle();
    }

    /** Drags the bar to value and lets go. */
    private static void drag(DiscreteSeekBar bar, int value) {
        SeekBar seekBar = (SeekBar) bar.getChildAt(bar.getChildCount() - 1);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(seekBar);
        seekBar.setProgress(value);
        listener.onStopTrackingTouch(seekBar);
        idle();
    }

    /** Taps the photo, answers the gallery and runs the crop screen; returns its intent. */
    private static Intent photo(Activity editor) throws Exception {
        editor.findViewById(R.id.myphoto).performClick();
        return PictureStyleEditorsTest.pickAndCrop(editor, CropPictureActivity.class, 0xFF996633);
    }

    /**
     * My Name and Puzzle: the text, a font, a photo shape, a colour and the background blur are
     * chosen and a photo cropped; apply saves them and makes the style the main screen.
     */
    private void nameEditor(int tile, Class<? extends Activity> editorClass, String keys, int mainScreenStyle,
                            int photoStyle, String photoFile, String maskFile) throws Exception {
        Activity editor = openFromLocalStyles(tile, editorClass);
        ((EditText) editor.findViewById(R.id.mytext)).setText("  Ada  ");
        tapGrid(editor, 0, R.id.text_font, 2, R.id.typeface_id);
        tapGrid(editor, 1, R.id.number_shape, 3, R.id.item_layout);
        tapGrid(editor, 2, R.id.number_shape, 4, R.id.item_layout);
        drag((DiscreteSeekBar) tab(editor, 3).findViewById(R.id.background_blur_progress_sb), 40);
        Intent crop = photo(editor);
        assertEquals(photoStyle, crop.getIntExtra("UNLOCK_STYLE", 0));
        assertEquals(editor.getResources().getDimensionPixelSize(R.dimen.myname_size),
                BitmapFactory.decodeFile(LockerUtils.getDataPath(editor, photoFile)).getWidth());

        editor.findViewById(R.id.float_button_apply).performClick();
        idle();
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        BasedPrefs prefs = new BasedPrefs(editor);
        assertEquals("Ada", prefs.getString(keys + "_TEXT", ""));
        assertEquals(2, prefs.getInt(keys + "_FONT", 0));
        assertEquals(3, prefs.getInt(keys + "_SHAP", 0));
        assertEquals(editor.getResources().getColor(LockStyleConstants.textColorIds[4]), prefs.getInt(keys + "_COLOR", 0));
        assertEquals(40, prefs.getInt(keys + "_BACKGROUND_BLUR_PROGRESS", 0));
        assertTrue(new File(LockerUtils.getDataPath(editor, maskFile)).exists());
        assertEquals(mainScreenStyle, SharedPrefStore.getInstance(editor).getInt("MAIN_SCREEN_STYLE"));
    }

    @Test
    public void theMyNameEditorSavesTheNameFontShapeColourBlurAndPhotoAsTheMainScreen() throws Exception {
        nameEditor(1, LockMyNameStyleActivity.class, "MYNAME", 1, 6, "myphoto.jpg", "myphoto_mask.jpg");
    }

    @Test
    public void thePuzzleEditorSavesTheTextFontShapeColourBlurAndPhotoAsTheMainScreen() throws Exception {
        nameEditor(2, LockPuzzleStyleActivity.class, "PUZZLE", 3, 9, "puzzle.jpg", "puzzle_mask.jpg");
    }

    @Test
    public void theSlideEditorSavesTheWordColourFontSizeAndBlurAndMakesSlideTheMainScreen() throws Exception {
        LockSlideStyleActivity editor = openFromLocalStyles(0, LockSlideStyleActivity.class);
        ((EditText) editor.findViewById(R.id.lock_word)).setText("Open sesame ");
        tapGrid(editor, 0, R.id.number_shape, 2, R.id.item_iv);
        tapGrid(editor, 1, R.id.text_font, 3, R.id.typeface_id);
        View settings = tab(editor, 2);
        drag((DiscreteSeekBar) settings.findViewById(R.id.word_size), 20);
        drag((DiscreteSeekBar) settings.findViewById(R.id.background_blur_progress_sb), 60);

        editor.findViewById(R.id.button_apply).performClick();
        waitFor(editor::isFinishing);
        BasedPrefs prefs = new BasedPrefs(editor);
        assertEquals("Open sesame", prefs.getString("SLIDE_TEXT", ""));
        assertEquals(editor.getResources().getColor(LockStyleConstants.textColorIds[2]), prefs.getInt("SLIDE_COLOR", 0));
        assertEquals(3, prefs.getInt("SLIDE_FONT", 0));
        assertEquals(34f, prefs.getFloat("SLIDE_FONT_SIZE", 0f), 0.01f);
        assertEquals(60, prefs.getInt("SLIDE_BACKGROUND_BLUR_PROGRESS", 0));
        assertEquals(0, SharedPrefStore.getInstance(editor).getInt("MAIN_SCREEN_STYLE"));
        // The slide style shows the default wallpaper.
        waitFor(() -> new File(LockerUtils.getBackgroundPath(editor)).exists());
    }
}
