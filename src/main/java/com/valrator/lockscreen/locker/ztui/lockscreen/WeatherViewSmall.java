/*
 * Shows one forecast day: an icon, a weekday name, a high/low range and two extra views whose
 * visibility callers switch on and off. Child views are bound in onFinishInflate, so every method
 * here must run after inflation. setWeatherInfo fills all three content views from a day record.
 * setFutureImage and setTextWeek each override one of them on its own.
 */
package com.valrator.lockscreen.locker.ztui.lockscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.lockscreen.weather.WeatherInfo;
import com.valrator.lockscreen.locker.utils.LockerUtils;

public class WeatherViewSmall extends RelativeLayout {
    private ImageView weatherImage;
    private TextView weekText;
    private TextView highLowText;
    private View verticalView;
    private View horizontalView;

    public WeatherViewSmall(Context context) {
        super(context);
    }

    public WeatherViewSmall(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WeatherViewSmall(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.setupViews();
    }

    private void setupViews() {
        weatherImage = (ImageView)this.findViewById(R.id.weather_image);
        weekText = (TextView)this.findViewById(R.id.weather_week);
        highLowText = (TextView)this.findViewById(R.id.weather_temperature_high_low);
        verticalView = this.findViewById(R.id.vertical_view);
        horizontalView = this.findViewById(R.id.horizontal_view);
    }

    /**
     * Affects only the vertical_view child; its content is never touched here.
     */
    public void setVerticalViewVisibility(int visibility) {
        this.verticalView.setVisibility(visibility);
    }

    public void setHorizontalViewVisibility(int visibility) {
        this.horizontalView.setVisibility(visibility);
    }

    /**
     * Hides or shows only the high/low text; the icon and weekday stay as they are.
     */
    public void setFutureVisibility(int visibility) {
        this.highLowText.setVisibility(visibility);
    }

    public void setWeatherInfo(WeatherInfo.WeatherDayInfo dayInfo) {
        this.weatherImage.setImageResource(dayInfo.getIconResource(this.getContext()));
        // The weekday from the day record is passed through translateWeekday, while setTextWeek
        // builds the name from an int with getWeekdayName.
        this.weekText.setText(LockerUtils.translateWeekday(getContext(), dayInfo.getWeekday()));
        this.highLowText.setText(dayInfo.getHighLowTemperature());
    }

    public void setFutureImage(int resId) {
        // Replaces only the icon, so a later setWeatherInfo call overwrites it.
        this.weatherImage.setImageResource(resId);
    }

    public void setTextWeek(int weekday) {
        this.weekText.setText(LockerUtils.getWeekdayName(this.getContext(), weekday));
    }
}
