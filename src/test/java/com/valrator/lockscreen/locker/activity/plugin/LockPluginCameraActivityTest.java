package com.valrator.lockscreen.locker.activity.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.GridView;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.prefs.LockerSettings;
import com.valrator.lockscreen.locker.testing.PluginsPage;
import com.valrator.lockscreen.locker.testing.Singletons;
import com.valrator.lockscreen.locker.ztui.materialdesign.SwitchButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LockPluginCameraActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void resetSingletons() {
        Singletons.reset();
    }

    @Test
    public void pickedColourAndHiddenShortcutAreKeptWithoutConfirming() {
        Intent intent = PluginsPage.tap(R.id.ll_plug_camera);
        assertEquals(LockPluginCameraActivity.class.getName(), intent.getComponent().getClassName());
        LockPluginCameraActivity editor = Robolectric.buildActivity(LockPluginCameraActivity.class, intent).setup().get();

        GridView colours = (GridView) editor.findViewById(R.id.number_shape);
        PluginsPage.tapCell(colours, 1, R.id.item_iv);
        PluginsPage.tapCell(colours, 3, R.id.item_iv);
        SwitchButton shown = (SwitchButton) editor.findViewById(R.id.sbtn_plugin_switch);
        assertTrue(shown.isChecked());
        shown.setChecked(false);
        editor.finish();

        // The lock screen reads both from LockerSettings, loaded afresh in a new process.
        Singletons.reset();
        LockerSettings settings = LockerSettings.getInstance(context);
        assertEquals(context.getResources().getColor(R.color.text_color_3), settings.cameraColor);
        assertTrue(settings.notShowCamera);
    }
}
