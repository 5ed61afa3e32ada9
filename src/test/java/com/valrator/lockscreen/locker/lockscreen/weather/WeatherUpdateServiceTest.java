package com.valrator.lockscreen.locker.lockscreen.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.valrator.lockscreen.locker.LockerApplication;
import com.valrator.lockscreen.locker.prefs.BasedPrefs;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.StandInServerRule;

@RunWith(RobolectricTestRunner.class)
public class WeatherUpdateServiceTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();

    private final Application context = RuntimeEnvironment.getApplication();
    private final BasedPrefs prefs = new BasedPrefs(context);

    @Before
    public void noWeatherYet() {
        LockerApplication.sWeatherManager = null;
    }

    private Intent runService() throws InterruptedException {
        Intent force = new Intent(context, WeatherUpdateService.class).setAction("ACTION_FORCE_UPDATE");
        Robolectric.buildService(WeatherUpdateService.class, force).create().startCommand(0, 1);
        server.waitFor(() -> lastWeatherBroadcast() != null);
        return lastWeatherBroadcast();
    }

    private Intent lastWeatherBroadcast() {
        List<Intent> sent = shadowOf(context).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if ("ACTION_UPDATE_WEATHER".equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        return null;
    }

    @Test
    public void chosenCityWeatherReachesTheLockScreen() throws Exception {
        prefs.putBoolean("WEATHER_AUTO_LOCATION", false);
        prefs.putString("WEATHER_CUSTOME_LOCATION_ID", "44418");
        prefs.putString("WEATHER_CUSTOME_LOCATION_NAME", "London");

        Intent done = runService();

        assertEquals(1001, done.getIntExtra("EXTRA_UPDATE_WEATHER", 0));
        WeatherInfo weather = LockerApplication.sWeatherManager;
        assertEquals("44418", weather.getCityId());
        assertEquals("London", weather.getCityName());
        assertEquals("16\u00b0C", weather.getTemperature());
        assertEquals("78%", weather.getHumidity());
        // Five days, today first: HeaderScrollView reads days 1 to 3.
        assertEquals(5, weather.getForecastList().size());
        assertEquals("18\u00b0/11\u00b0", weather.getHighLowTemperature());
        assertTrue(prefs.getLong("WEATHER_LAST_UPDATE", 0) > 0);
    }

    @Test
    public void withoutLocationTheDefaultCityIsFetchedInTheChosenUnit() throws Exception {
        prefs.putBoolean("WEATHER_AUTO_LOCATION", true);
        prefs.putInt("WEATHER_UNIT", 1);

        runService();

        WeatherInfo weather = LockerApplication.sWeatherManager;
        assertEquals("New York", weather.getCityName());
        // 24 degrees Celsius asked for in Fahrenheit.
        assertEquals("75\u00b0F", weather.getTemperature());
    }

    @Test
    public void anUnknownCityIsAnErrorAndKeepsNoWeather() throws Exception {
        prefs.putBoolean("WEATHER_AUTO_LOCATION", false);
        prefs.putString("WEATHER_CUSTOME_LOCATION_ID", "1");

        Intent done = runService();

        assertEquals(1002, done.getIntExtra("EXTRA_UPDATE_WEATHER", 0));
        assertNull(LockerApplication.sWeatherManager);
    }

    @Test
    public void citySearchListsThePlacesByName() {
        List<WeatherLocation> found = new WoeidWeatherProvider(context).searchCities("lon");

        assertEquals(1, found.size());
        assertEquals("44418", found.get(0).id);
        assertEquals("London, England, United Kingdom", found.get(0).displayName);
    }
}
