package com.valrator.lockscreen.locker.lockscreen.weather;

import java.util.List;

/**
 * Source of weather data and city lookups. Every call does network work, so it runs off the main
 * thread, and returns null when the data cannot be had.
 */
public interface WeatherProvider {

    WeatherInfo getWeatherInfoById(String woeid, String cityName, boolean metric);

    WeatherInfo getWeatherInfoByLocation(double latitude, double longitude, boolean metric);

    List<WeatherLocation> searchCities(String query);
}
