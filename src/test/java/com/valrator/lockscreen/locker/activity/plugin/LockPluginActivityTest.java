package com.valrator.lockscreen.locker.activity.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.GridView;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.prefs.LockerSettings;
import com.valrator.lockscreen.locker.testing.PluginsPage;
import com.valrator.lockscreen.locker.testing.Singletons;
import com.valrator.lockscreen.locker.ztui.materialdesign.SwitchButton;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LockPluginActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void resetSingletons() {
        Singletons.reset();
    }

    private static LockPluginActivity openEditor(int row, int pluginType) {
        Intent intent = PluginsPage.tap(row);
        assertEquals(LockPluginActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(pluginType, intent.getIntExtra("EXTRA_PLUGIN", -1));
        return Robolectric.buildActivity(LockPluginActivity.class, intent).setup().get();
    }

    private static void showTab(Activity editor, int page) {
        ((ViewPager) editor.findViewById(R.id.pager)).setCurrentItem(page);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The lock screen reads the plugins from LockerSettings, loaded afresh in a new process. */
    private static LockerSettings settingsAfterRestart() {
        Singletons.reset();
        return LockerSettings.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void calendarColourFontSizeAndAlignmentAreKeptForTheLockScreen() {
        LockPluginActivity editor = openEditor(R.id.ll_plug_time_or_date, 0);

        PluginsPage.tapCell((GridView) editor.findViewById(R.id.number_shape), 2, R.id.item_iv);
        PluginsPage.tapCell((GridView) editor.findViewById(R.id.text_font), 3, R.id.typeface_id);
        showTab(editor, 2);
        ((DiscreteSeekBar) editor.findViewById(R.id.word_size)).setProgress(10);
        editor.findViewById(R.id.style_right).performClick();
        editor.findViewById(R.id.positive_button).performClick();

        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        LockerSettings settings = settingsAfterRestart();
        assertEquals(context.getResources().getColor(R.color.text_color_2), settings.calendarColor);
        assertEquals(3, settings.calendarFont);
        assertEquals(40f, settings.getCalendarTimeSize(), 0f);
        assertEquals(18f, settings.getCalendarDateSize(), 0f);
        assertEquals(2, settings.getPluginStyle());
        assertEquals(61f, settings.getOnlyTextSize(), 0f);
    }

    @Test
    public void textPhraseItsColourAndItsSwitchAreKeptForTheLockScreen() {
        LockPluginActivity editor = openEditor(R.id.ll_plug_text, 1);

        SwitchButton onOff = (SwitchButton) editor.findViewById(R.id.sbtn_plugin_switch);
        assertFalse(onOff.isChecked());
        onOff.setChecked(true);
        PluginsPage.tapCell((GridView) editor.findViewById(R.id.number_shape), 4, R.id.item_iv);
        ((EditText) editor.findViewById(R.id.lock_word)).setText("  Good night  ");
        editor.findViewById(R.id.positive_button).performClick();

        LockerSettings settings = settingsAfterRestart();
        assertTrue(settings.onlyTextEnabled);
        assertEquals("Good night", settings.getOnlyTextText());
        assertEquals(context.getResources().getColor(R.color.text_color_4), settings.getOnlyTextColor());
    }
}
