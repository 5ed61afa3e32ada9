/*
 * Maps a numeric weather condition code to a large icon drawable, a small icon drawable or a
 * localized description string. All three methods are pure switch tables over the codes 0 to 47,
 * grouping codes into shared buckets, and any code outside their cases falls back to a
 * not-available resource. The groupings differ between tables: the large table has night variants
 * for codes 27, 29, 31 and 33, while the small table folds them into its plain cloudy and clear
 * icons, and the description table splits some groups the icon tables join.
 */
package com.valrator.lockscreen.locker.lockscreen.weather;

import android.content.Context;

import com.valrator.lockscreen.locker.R;

public class WeatherConditionMapper {

    /**
     * Every code from 0 to 47 has a case, so only values outside that range, such as -1 or 3200,
     * reach the default icon.
     */
    public static int getWeatherIcon(int code) {
        // Declared final with one assignment per branch, so the compiler checks that each path
        // sets the icon exactly once before the return.
        final int iconId;
        switch (code) {
            case 0:
            case 1:
            case 2:
                iconId = R.drawable.weather_icon_tornado;
                break;
            // Thunderstorm takes codes from both ends of the range; for example 45 returns the
            // same drawable as 3.
            case 3:
            case 4:
            case 37:
            case 38:
            case 39:
            case 45:
            case 47:
                iconId = R.drawable.weather_icon_thunderstorm;
                break;
            case 5:
            case 6:
            case 7:
            case 14:
            case 42:
            case 46:
                iconId = R.drawable.weather_icon_rain_snow;
                break;
            // Codes 8-10 and 11-12 get two different rain icons, although getWeatherDescription
            // gives both groups, plus 40, one shared text.
            case 8:
            case 9:
            case 10:
                iconId = R.drawable.weather_icon_rain_1;
                break;
            case 11:
            case 12:
                iconId = R.drawable.weather_icon_rain_3;
                break;
            case 13:
            case 15:
                iconId = R.drawable.weather_icon_snow_1;
                break;
            case 16:
                iconId = R.drawable.weather_icon_snow_2;
                break;
            case 17:
            case 18:
            case 35:
                iconId = R.drawable.weather_icon_hail;
                break;
            case 19:
            case 21:
            case 22:
                iconId = R.drawable.weather_icon_haze;
                break;
            case 20:
                iconId = R.drawable.weather_icon_mist;
                break;
            // Codes 23-25 return the same clear drawable as 32, 34 and 36 further down; the two
            // case groups are separate only in layout.
            case 23:
            case 24:
            case 25:
                iconId = R.drawable.weather_icon_clear;
                break;
            case 26:
                iconId = R.drawable.weather_icon_overcast;
                break;
            // Codes 27 and 29 get the night cloud icon and 31 and 33 the night clear icon, while
            // their neighbours 28, 30, 32 and 34 get the day versions.
            case 27:
            case 29:
                iconId = R.drawable.weather_icon_cloudy_night;
                break;
            case 28:
            case 30:
            case 44:
                iconId = R.drawable.weather_icon_cloudy;
                break;
            case 31:
            case 33:
                iconId = R.drawable.weather_icon_clear_night;
                break;
            case 32:
            case 34:
            case 36:
                iconId = R.drawable.weather_icon_clear;
                break;
            case 40:
                iconId = R.drawable.weather_icon_rain_2;
                break;
            case 41:
            case 43:
                iconId = R.drawable.weather_icon_snow_3;
                break;
            default:
                iconId = R.drawable.weather_icon_not_available;
                break;
        }
        return iconId;
    }

    /**
     * Uses the same codes as getWeatherIcon with small drawables; again every code from 0 to 47
     * has a case, so only out-of-range codes reach the default.
     */
    public static int getSmallWeatherIcon(int code) {
        final int iconId;
        switch (code) {
            case 0:
            case 1:
            case 2:
                iconId = R.drawable.weather_icon_small_tornado;
                break;
            case 3:
            case 4:
            case 37:
            case 38:
            case 39:
            case 45:
            case 47:
                iconId = R.drawable.weather_icon_small_thunderstorm;
                break;
            case 5:
            case 6:
            case 7:
            case 14:
            case 42:
            case 46:
                iconId = R.drawable.weather_icon_small_rain_snow;
                break;
            case 8:
            case 9:
            case 10:
                iconId = R.drawable.weather_icon_small_rain_1;
                break;
            case 11:
            case 12:
                iconId = R.drawable.weather_icon_small_rain_3;
                break;
            case 13:
            case 15:
                iconId = R.drawable.weather_icon_small_snow_1;
                break;
            case 16:
                iconId = R.drawable.weather_icon_small_snow_2;
                break;
            case 17:
            case 18:
            case 35:
                iconId = R.drawable.weather_icon_small_hail;
                break;
            case 19:
            case 21:
            case 22:
                iconId = R.drawable.weather_icon_small_haze;
                break;
            case 20:
                iconId = R.drawable.weather_icon_small_mist;
                break;
            // Night codes 31 and 33 share the one small clear icon with the day codes, unlike the
            // large table.
            case 23:
            case 24:
            case 25:
            case 31:
            case 32:
            case 33:
            case 34:
            case 36:
                iconId = R.drawable.weather_icon_small_clear;
                break;
            case 26:
                iconId = R.drawable.weather_icon_small_overcast;
                break;
            // Codes 27 and 29, night variants in the large table, fall into the plain small cloudy
            // icon here.
            case 27:
            case 28:
            case 29:
            case 30:
            case 44:
                iconId = R.drawable.weather_icon_small_cloudy;
                break;
            case 40:
                iconId = R.drawable.weather_icon_small_rain_2;
                break;
            case 41:
            case 43:
                iconId = R.drawable.weather_icon_small_snow_3;
                break;
            default:
                iconId = R.drawable.weather_icon_small_not_available;
                break;
        }

        return iconId;
    }

    /**
     * The text comes from context.getString, so it follows the context's current locale, and a
     * null context throws NullPointerException.
     */
    public static String getWeatherDescription(Context context, int code) {
        // Not final, unlike the icon methods, but every branch, the default included, still
        // assigns it.
        int descRes;
        switch (code) {
            // Codes 0, 1 and 2 each get their own text, though both icon tables give all three one
            // shared tornado icon.
            case 0:
                descRes = R.string.weather_condition_code0_desc;
                break;
            case 1:
                descRes = R.string.weather_condition_code1_desc;
                break;
            case 2:
                descRes = R.string.weather_condition_code2_desc;
                break;
            case 3:
            case 4:
            case 37:
            case 38:
            case 39:
            case 45:
            case 47:
                descRes = R.string.weather_condition_code45_desc;
                break;
            case 5:
            case 6:
            case 7:
            case 14:
            case 42:
            case 46:
                descRes = R.string.weather_condition_code5_desc;
                break;
            // Six codes share one rain text here, including 40, which has its own icon in both
            // icon tables.
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 40:
                descRes = R.string.weather_condition_code12_desc;
                break;
            case 13:
            case 15:
                descRes = R.string.weather_condition_code15_desc;
                break;
            case 16:
                descRes = R.string.weather_condition_code16_desc;
                break;
            case 17:
            case 18:
            case 35:
                descRes = R.string.weather_condition_code17_desc;
                break;
            case 19:
            case 21:
            case 22:
                descRes = R.string.weather_condition_code22_desc;
                break;
            case 20:
                descRes = R.string.weather_condition_code20_desc;
                break;
            // Code 24 is split out from 23 and 25 here, though both icon tables keep the three
            // together.
            case 23:
            case 25:
            case 31:
            case 32:
            case 33:
            case 34:
            case 36:
                descRes = R.string.weather_condition_code32_desc;
                break;
            case 24:
                descRes = R.string.weather_condition_code24_desc;
                break;
            case 26:
                descRes = R.string.weather_condition_code26_desc;
                break;
            // The text pairs are 27-28 and 29-30-44, while the large icon pairs are 27-29 and
            // 28-30-44; code 28 therefore gets the plain cloudy icon but the same text as 27,
            // which shows the night icon.
            case 27:
            case 28:
                descRes = R.string.weather_condition_code27_desc;
                break;
            case 29:
            case 30:
            case 44:
                descRes = R.string.weather_condition_code29_desc;
                break;
            case 41:
            case 43:
                descRes = R.string.weather_condition_code43_desc;
                break;
            // 3200 and -1 end at the same string as the default, so for them the explicit cases
            // and the default give the same result.
            case 3200:
                descRes = R.string.weather_condition_code_notavailable_desc;
                break;
            case -1:
                descRes = R.string.weather_condition_code_notavailable_desc;
                break;
            default:
                descRes = R.string.weather_condition_code_notavailable_desc;
                break;
        }

        return context.getString(descRes);
    }
}
