package com.valrator.lockscreen.locker.lockscreen.weather;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Weather of one city: the current condition, the atmosphere and astronomy details and the
 * forecast days (today first). Texts are ready to show; missing details are empty strings.
 */
public class WeatherInfo {

    String cityId;
    String cityName;
    int conditionCode;
    String weatherText;
    String temperature;
    String humidity = "";
    String pressure = "";
    String visibility = "";
    String windSpeed = "";
    String sunrise = "";
    String sunset = "";
    List<WeatherDayInfo> forecastList = new ArrayList<>();

    public String getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }

    /** Current temperature with its unit, e.g. 24°C. */
    public String getTemperature() {
        return temperature;
    }

    /** Description of the current condition. */
    public String getWeatherText() {
        return weatherText;
    }

    /** Large icon of the current condition. */
    public int getImageResId() {
        return WeatherConditionMapper.getWeatherIcon(conditionCode);
    }

    /** Small icon of the current condition, for message cards. */
    public int getIconResId() {
        return WeatherConditionMapper.getSmallWeatherIcon(conditionCode);
    }

    /** Today's high and low, or empty with no forecast. */
    public String getHighLowTemperature() {
        return forecastList.isEmpty() ? "" : forecastList.get(0).getHighLowTemperature();
    }

    public String getHumidity() {
        return humidity;
    }

    public String getPressure() {
        return pressure;
    }

    public String getVisibility() {
        return visibility;
    }

    public String getWindSpeed() {
        return windSpeed;
    }

    public String getSunrise() {
        return sunrise;
    }

    public String getSunset() {
        return sunset;
    }

    public List<WeatherDayInfo> getForecastList() {
        return forecastList;
    }

    /**
     * One forecast day. The date is the server's "d MMM yyyy" text and the weekday its English
     * short name (Mon); LockerUtils formats both for display.
     */
    public static class WeatherDayInfo {
        String date;
        String weekday;
        int conditionCode;
        String maxTemp;
        String minTemp;

        public String getDate() {
            return date;
        }

        public String getWeekday() {
            return weekday;
        }

        public String getMaxTemp() {
            return maxTemp;
        }

        public String getMinTemp() {
            return minTemp;
        }

        public String getHighLowTemperature() {
            return maxTemp + "/" + minTemp;
        }

        public int getIconResource(Context context) {
            return WeatherConditionMapper.getSmallWeatherIcon(conditionCode);
        }
    }
}
