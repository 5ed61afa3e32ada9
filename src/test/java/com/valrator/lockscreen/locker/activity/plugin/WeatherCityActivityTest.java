package com.valrator.lockscreen.locker.activity.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.prefs.BasedPrefs;
import com.valrator.lockscreen.locker.testing.PluginsPage;
import com.valrator.lockscreen.locker.testing.Singletons;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import standin.StandInServerRule;

@RunWith(RobolectricTestRunner.class)
public class WeatherCityActivityTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();

    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void resetSingletons() {
        Singletons.reset();
    }

    /** Types the text and waits out the 400 ms pause after which the search starts. */
    private static void type(EditText search, String text) {
        search.setText(text);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private static String row(ListView list, int i) {
        return String.valueOf(list.getAdapter().getItem(i));
    }

    @Test
    public void searchedCityIsChosenForTheWeatherAndShownInTheSettings() throws Exception {
        ActivityController<WeatherSettingActivity> settingsScreen =
                Robolectric.buildActivity(WeatherSettingActivity.class, PluginsPage.tap(R.id.img_weather)).setup();
        WeatherSettingActivity settings = settingsScreen.get();
        settings.findViewById(R.id.weather_city_layout).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(WeatherCityActivity.class.getName(), intent.getComponent().getClassName());
        WeatherCityActivity cities = Robolectric.buildActivity(WeatherCityActivity.class, intent).setup().get();
        EditText search = (EditText) cities.findViewById(R.id.search_editview);
        final ListView list = (ListView) cities.findViewById(R.id.search_listview);

        type(search, "lon");
        server.waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals("London, England, United Kingdom", row(list, 0));
        type(search, "tok");
        server.waitFor(() -> list.getAdapter().getCount() > 0 && row(list, 0).startsWith("Tokyo"));
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        cities.finish();

        // WeatherUpdateService reads the city from BasedPrefs.
        BasedPrefs prefs = new BasedPrefs(context);
        assertEquals("1118370", prefs.getString("WEATHER_CUSTOME_LOCATION_ID", ""));
        assertEquals("Tokyo", prefs.getString("WEATHER_CUSTOME_LOCATION_NAME", ""));
        assertFalse(prefs.getBoolean("WEATHER_AUTO_LOCATION", true));
        assertEquals(Activity.RESULT_OK, shadowOf(cities).getResultCode());
        shadowOf(settings).receiveResult(intent, Activity.RESULT_OK, null);
        assertEquals("Tokyo", ((TextView) settings.findViewById(R.id.weather_city)).getText().toString());
        assertEquals(2, server.received("/v1/places").size());
    }

    @Test
    public void aNameWithoutCitiesSaysSoAndKeepsTheAutomaticLocation() throws Exception {
        WeatherCityActivity cities = Robolectric.buildActivity(WeatherCityActivity.class).setup().get();
        final TextView status = (TextView) cities.findViewById(R.id.search_statu_text);

        type((EditText) cities.findViewById(R.id.search_editview), "atlantis");
        server.waitFor(() -> status.getText().toString().equals(context.getString(R.string.unknown)));

        assertEquals(0, ((ListView) cities.findViewById(R.id.search_listview)).getAdapter().getCount());
        assertEquals(View.VISIBLE, cities.findViewById(R.id.auto_locate_layout).getVisibility());
        cities.finish();
        assertEquals("", new BasedPrefs(context).getString("WEATHER_CUSTOME_LOCATION_ID", ""));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cities).getResultCode());
    }
}
