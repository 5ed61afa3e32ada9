package com.valrator.lockscreen.locker.activity.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.lockscreen.weather.WeatherUpdateService;
import com.valrator.lockscreen.locker.prefs.AppPrefs;
import com.valrator.lockscreen.locker.prefs.BasedPrefs;
import com.valrator.lockscreen.locker.testing.PluginsPage;
import com.valrator.lockscreen.locker.testing.Singletons;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WeatherSettingActivityTest {

    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void resetSingletons() {
        Singletons.reset();
    }

    @Test
    public void unitAndNotificationAreStoredAndANewUnitFetchesTheWeatherAgain() {
        Intent intent = PluginsPage.tap(R.id.img_weather);
        assertEquals(WeatherSettingActivity.class.getName(), intent.getComponent().getClassName());
        WeatherSettingActivity settings = Robolectric.buildActivity(WeatherSettingActivity.class, intent).setup().get();
        TextView unit = (TextView) settings.findViewById(R.id.weather_unit);
        assertEquals(context.getString(R.string.unit_celsius), unit.getText().toString());

        settings.findViewById(R.id.weather_unit_layout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView units = dialog.getListView();
        units.performItemClick(units.getAdapter().getView(1, null, units), 1, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        settings.findViewById(R.id.rl_weather_notify).performClick();
        shadowOf(context).clearStartedServices();
        settings.finish();

        assertEquals(context.getString(R.string.unit_fahrenheit), unit.getText().toString());
        // Both are read by WeatherUpdateService and the lock screen's weather notification.
        assertEquals(1, new BasedPrefs(context).getInt("WEATHER_UNIT", 0));
        assertFalse(new AppPrefs(context).getBoolean("WEATHER_NOTIFY", true));
        Intent update = shadowOf(context).getNextStartedService();
        assertEquals(WeatherUpdateService.class.getName(), update.getComponent().getClassName());
        assertEquals("ACTION_FORCE_UPDATE", update.getAction());
    }
}
