package com.valrator.lockscreen.locker.activity.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.midenix.familylibrary.familyview.FamilyActivity;
import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.MainActivity;
import com.valrator.lockscreen.locker.activity.lockstyle.LockSlideStyleActivity;
import com.valrator.lockscreen.locker.activity.password.PasswordSettingActivity;
import com.valrator.lockscreen.locker.database.SharedPrefStore;
import com.valrator.lockscreen.locker.prefs.AppPrefs;
import com.valrator.lockscreen.locker.testing.PluginsPage;
import com.valrator.lockscreen.locker.testing.Singletons;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PluginSettingsFragmentTest {

    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void resetSingletons() {
        Singletons.reset();
    }

    @Test
    public void switchesAndTheSlideDirectionAreStoredWhereTheLockScreenReadsThem() {
        MainActivity main = PluginsPage.open();

        main.findViewById(R.id.ll_plug_battery).performClick();
        main.findViewById(R.id.ll_plug_wallpaper_update).performClick();
        main.findViewById(R.id.ll_plug_wallpaper_blur).performClick();
        main.findViewById(R.id.ll_plug_shock).performClick();
        main.findViewById(R.id.ll_plug_slide_mode).performClick();
        AlertDialog directions = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = directions.getListView();
        choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
        directions.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        AppPrefs prefs = new AppPrefs(context);
        assertFalse(prefs.getBoolean("BATTERY_NOTIFY", true));
        assertFalse(prefs.getBoolean("WALLPAPER_NOTIFY", true));
        assertFalse(prefs.getBoolean("VISUAL_BLUR", true));
        assertTrue(prefs.getBoolean("VIBRATE_FEEDBACK", false));
        assertEquals(1, SharedPrefStore.getInstance(context).getInt("UNLOCK_MODE"));
        assertEquals(context.getString(R.string.slide_up_to_unlock),
                ((TextView) main.findViewById(R.id.tv_plug_slide_mode)).getText().toString());
    }

    @Test
    public void familySlideAndAppLockRowsOpenTheirScreens() {
        MainActivity main = PluginsPage.open();

        main.findViewById(R.id.img_family).performClick();
        assertEquals(FamilyActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.ll_plug_slide).performClick();
        Intent slide = shadowOf(main).getNextStartedActivity();
        assertEquals(LockSlideStyleActivity.class.getName(), slide.getComponent().getClassName());
        assertEquals(4, slide.getIntExtra("EXTRA_SLIDE_SET", 0));

        // App lock needs a lock style first, then a password to guard it.
        main.findViewById(R.id.img_applock).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        SharedPrefStore.getInstance(context).putInt("UNLOCK_STYLE", 1);
        main.findViewById(R.id.img_applock).performClick();
        assertEquals(PasswordSettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
