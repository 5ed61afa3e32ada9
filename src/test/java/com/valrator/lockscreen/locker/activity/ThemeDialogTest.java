package com.valrator.lockscreen.locker.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.prefs.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThemeDialogTest {

    @Test
    public void toSeeTurnsTheLockerOnAndTellsTheListener() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        final boolean[] told = new boolean[1];
        ThemeDialog dialog = new ThemeDialog(activity);
        dialog.setListener(new ThemeDialog.OnToSeeListener() {
            @Override
            public void onToSeeClicked() {
                told[0] = true;
            }
        });
        dialog.showIfNotShowing(false);
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.tosee_btn).performClick();

        assertTrue(told[0]);
        assertFalse(dialog.isShowing());
        assertTrue(new AppPrefs(activity).getBoolean("active_locker_preference", false));
    }
}
