/*
 * Shows current weather: an icon, a description, the temperature, a high/low range and a city
 * name. Child views are bound in onFinishInflate, so every setter and getter must run after
 * inflation or it hits an unassigned view. The half-size getters report half of each view's
 * current measured size, so they return 0 until layout has happened.
 */
package com.valrator.lockscreen.locker.ztui.lockscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.lockscreen.weather.WeatherInfo;

public class WeatherView extends RelativeLayout {
    private ImageView weatherImage;
    private TextView weatherText;
    private TextView weatherTemperature;
    private TextView highLowTemperature;
    private TextView cityLocation;

    public WeatherView(Context context) {
        super(context);
    }

    public WeatherView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WeatherView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.setupViews();
    }

    private void setupViews() {
        weatherImage = (ImageView)this.findViewById(R.id.weather_image);
        weatherText = (TextView)this.findViewById(R.id.weather_text);
        weatherTemperature = (TextView)this.findViewById(R.id.weather_temperature);
        highLowTemperature = (TextView)this.findViewById(R.id.weather_temperature_high_low);
        cityLocation = (TextView)this.findViewById(R.id.weather_city_location);
    }

    public void setCurrentVisibility(int visibility) {
        // Toggles only the temperature and description; the icon, high/low text and city keep
        // their visibility.
        weatherTemperature.setVisibility(visibility);
        weatherText.setVisibility(visibility);
    }

    public void setWeatherInfo(WeatherInfo weatherInfo) {
        // weatherInfo must be non-null. Each value is copied straight into its view without
        // checks, and the icon is set from a resource id.
        this.weatherImage.setImageResource(weatherInfo.getImageResId());
        this.weatherText.setText(weatherInfo.getWeatherText());
        this.weatherTemperature.setText(weatherInfo.getTemperature());
        this.highLowTemperature.setText(weatherInfo.getHighLowTemperature());
        this.cityLocation.setText(weatherInfo.getCityName());
    }

    public float getWeatherTextMinHigh() {
        // Half of the description's current height, e.g. 0.5 × 48 px = 24 px.
        return this.weatherText.getHeight() * 0.5f;
    }

    public float getWeatherTemperatureMinWidth() {
        // Half of the temperature view's current width.
        return this.weatherTemperature.getWidth() * 0.5f;
    }

    public float getWeatherTHighAndLowMinHigh() {
        return this.highLowTemperature.getHeight() * 0.5f;
    }

    public float getWeatherImageMinHigh() {
        return this.weatherImage.getHeight() * 0.5f;
    }

    public float getWeatherImageMinWidth() {
        return this.weatherImage.getWidth() * 0.5f;
    }
}
