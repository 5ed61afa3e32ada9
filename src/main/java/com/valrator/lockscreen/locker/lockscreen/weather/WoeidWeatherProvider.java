package com.valrator.lockscreen.locker.lockscreen.weather;

import android.content.Context;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Weather by WOEID (Where On Earth ID) or by coordinates, and city search, from the weather
 * service's forecast and places queries. Both answer in the {"query":{"results":{...}}} shape that
 * HttpRetriever reads.
 */
public class WoeidWeatherProvider implements WeatherProvider {

    private static final String FORECAST_URL = "http://api.weather.example/v1/forecast";
    private static final String PLACES_URL = "http://api.weather.example/v1/places";

    private final Context context;

    public WoeidWeatherProvider(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public WeatherInfo getWeatherInfoById(String woeid, String cityName, boolean metric) {
        String url = Uri.parse(FORECAST_URL).buildUpon().appendQueryParameter("w", woeid)
                .appendQueryParameter("u", metric ? "c" : "f").build().toString();
        return parseWeather(HttpRetriever.fetchQueryResults(url), cityName);
    }

    @Override
    public WeatherInfo getWeatherInfoByLocation(double latitude, double longitude, boolean metric) {
        String url = Uri.parse(FORECAST_URL).buildUpon()
                .appendQueryParameter("lat", String.valueOf(latitude))
                .appendQueryParameter("lon", String.valueOf(longitude))
                .appendQueryParameter("u", metric ? "c" : "f").build().toString();
        return parseWeather(HttpRetriever.fetchQueryResults(url), null);
    }

    @Override
    public List<WeatherLocation> searchCities(String query) {
        String url = Uri.parse(PLACES_URL).buildUpon().appendQueryParameter("q", query).build().toString();
        JSONObject results = HttpRetriever.fetchQueryResults(url);
        if (results == null) {
            return null;
        }
        List<WeatherLocation> cities = new ArrayList<>();
        JSONArray places = results.optJSONArray("place");
        for (int i = 0; places != null && i < places.length(); i++) {
            JSONObject place = places.optJSONObject(i);
            WeatherLocation city = new WeatherLocation();
            city.id = place.optString("woeid");
            city.name = place.optString("name");
            city.region = place.optString("region");
            city.country = place.optString("country");
            city.latitude = place.optString("lat");
            city.longitude = place.optString("lng");
            city.displayName = place.optString("display_name");
            cities.add(city);
        }
        return cities;
    }

    /**
     * Null when the answer holds no channel, or its condition or forecast cannot be read. A given
     * city name is kept in place of the service's own.
     */
    private WeatherInfo parseWeather(JSONObject results, String cityName) {
        if (results == null) {
            return null;
        }
        try {
            JSONObject channel = results.getJSONObject("channel");
            JSONObject location = channel.getJSONObject("location");
            JSONObject units = channel.optJSONObject("units");
            String degree = "\u00b0" + (units == null ? "" : units.optString("temperature"));
            JSONObject item = channel.getJSONObject("item");
            JSONObject condition = item.getJSONObject("condition");

            WeatherInfo info = new WeatherInfo();
            info.cityId = location.getString("woeid");
            info.cityName = cityName == null || cityName.isEmpty() ? location.optString("name") : cityName;
            info.conditionCode = condition.getInt("code");
            info.weatherText = WeatherConditionMapper.getWeatherDescription(context, info.conditionCode);
            info.temperature = condition.getInt("temp") + degree;
            JSONObject atmosphere = channel.optJSONObject("atmosphere");
            if (atmosphere != null) {
                info.humidity = atmosphere.has("humidity") ? atmosphere.optString("humidity") + "%" : "";
                info.pressure = atmosphere.optString("pressure");
                info.visibility = atmosphere.optString("visibility");
            }
            JSONObject wind = channel.optJSONObject("wind");
            if (wind != null && wind.has("speed")) {
                info.windSpeed = wind.optString("speed") + (units == null ? "" : " " + units.optString("speed"));
            }
            JSONObject astronomy = channel.optJSONObject("astronomy");
            if (astronomy != null) {
                info.sunrise = astronomy.optString("sunrise");
                info.sunset = astronomy.optString("sunset");
            }
            JSONArray forecast = item.getJSONArray("forecast");
            for (int i = 0; i < forecast.length(); i++) {
                JSONObject day = forecast.getJSONObject(i);
                WeatherInfo.WeatherDayInfo dayInfo = new WeatherInfo.WeatherDayInfo();
                dayInfo.date = day.optString("date");
                dayInfo.weekday = day.optString("day");
                dayInfo.conditionCode = day.getInt("code");
                dayInfo.maxTemp = day.getInt("high") + "\u00b0";
                dayInfo.minTemp = day.getInt("low") + "\u00b0";
                info.forecastList.add(dayInfo);
            }
            return info;
        } catch (JSONException e) {
            return null;
        }
    }
}
