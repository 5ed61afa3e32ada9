/*
 * Stateless static helpers: formatting an elapsed time as whole days, replacing date fields on a
 * timestamp, building colored or sized spans, and probing network, SIM and telephony state. They
 * also derive a country code and a hashed device id and do small numeric conversions. The methods
 * do not call one another, except that getCountryCode and getDeviceIdHash strip whitespace through
 * removeWhitespace.
 */
package com.valrator.lockscreen.locker.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import com.valrator.lockscreen.locker.R;

import java.security.MessageDigest;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

public class CommonUtils {

    /**
     * format days
     */
    public static String formatDays(double milliSecond) {
        // Negative input is clamped to 0, which formats as "0".
        if (milliSecond < 0.0) {
            milliSecond = 0.0;
        }
        StringBuilder sb = new StringBuilder();

        // Floors to whole seconds. 172,800,000 ms becomes 172800 s, which is 2 days, so the result
        // is "2". Anything under 86,400,000 ms yields "0".
        int time = (int) Math.floor(milliSecond / 1000);
        int days = 0;
        // Greater or equal, so exactly 86400 s gives 1 day. 90061 s gives 1 day with 3661 s
        // left over.
        if (time >= 86400) {
            days = time / 86400;
            time -= days * 86400;
        }

        int hour;
        if (time > 3600) {
            hour = time / 3600;
            time -= hour * 3600;
        }

        int min;
        if (time > 60) {
            min = time / 60;
            time -= min * 60;
        }

        // Only the day count reaches the output. The hour and minute steps above just consume the
        // remainder.
        sb.append(days);
        return sb.toString();
    }


    /**
     * format days with label
     */
    public static String formatDaysWithLabel(Context context, double milliSecond) {
        // Appends a space and then the day label resource. 2 days gives "2 " followed by that
        // label.
        String value = formatDays(milliSecond);
        value += " ";
        return String.format("%s" + context.getString(R.string.day), value);
    }


    /**
     * set with time
     */
    public static long withTime(long datetime, int hourOfDay, int minute) {
        // Keeps the calendar date of datetime in the default time zone and replaces hour and
        // minute. Seconds and milliseconds carry over from the input.
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        cal.setTimeInMillis(datetime);
        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH), hourOfDay, minute);
        return cal.getTimeInMillis();
    }


    /**
     * set with year & time
     */
    public static long withYearAndTime(long dateTime, int year, int hourOfDay, int minute) {
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        cal.setTimeInMillis(dateTime);
        // Month and day are kept while year, hour and minute are replaced. Seconds and
        // milliseconds again carry over.
        cal.set(year, cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), hourOfDay, minute);
        return cal.getTimeInMillis();
    }


    /**
     * set with year
     */
    public static long withYear(long datetime, int year) {
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        cal.setTimeInMillis(datetime);
        // The Calendar is lenient, so moving 29 February into a non-leap year rolls over to 1
        // March.
        cal.set(year, cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
        return cal.getTimeInMillis();
    }


    /**
     * get year from calendar
     */
    public static int getYear(long datetime) {
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        cal.setTimeInMillis(datetime);
        return cal.get(Calendar.YEAR);
    }

    /**
     * get text with size and color
     */
    public static CharSequence createSizedColoredText(Context context, String text, float textSize, int color) {
        // Empty text is returned unchanged. Otherwise both spans cover the whole string, and the
        // size is in pixels because AbsoluteSizeSpan(int) takes pixels.
        CharSequence newText = text;
        int strLength = text.length();
        if (strLength > 0) {
            SpannableStringBuilder spanBuffer = new SpannableStringBuilder();
            spanBuffer.append(text);
            int size = (int) textSize;
            // INCLUSIVE_INCLUSIVE lets text later inserted at either end take the same size and
            // color.
            spanBuffer.setSpan(new AbsoluteSizeSpan(size), 0, strLength, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spanBuffer.setSpan(new ForegroundColorSpan(color), 0, strLength, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            newText = spanBuffer;
        }
        return newText;
    }

    /**
     * setting a color span on a text
     */
    public static CharSequence createColoredResText(Context context, int resText, int resColor) {
        CharSequence newText;
        String text = context.getString(resText);
        int color = context.getResources().getColor(resColor);
        int strLength = text.length();
        if (strLength > 0) {
            SpannableStringBuilder spanBuffer = new SpannableStringBuilder(text);
            // EXCLUSIVE_EXCLUSIVE keeps text inserted at the edges unstyled, unlike
            // createSizedColoredText.
            spanBuffer.setSpan(new ForegroundColorSpan(color), 0, strLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            newText = spanBuffer;
        } else {
            newText = text;
        }
        return newText;
    }

    /**
     * check if network is available
     */
    public static boolean isNetworkAvailable(Context context) {
        // True only when there is an active network that reports isAvailable. A null active
        // network, or any exception, gives false.
        boolean netState;
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivity.getActiveNetworkInfo();

            if (info != null) {
                if (info.isAvailable()) {
                    netState = true;
                } else {
                    netState = false;
                }
            } else {
                netState = false;
            }
        } catch (Exception e) {
            netState = false;
            e.printStackTrace();
        }

        return netState;
    }


    /**
     * check if mobile network is connected
     */
    public static boolean isConnected2(Context context) {

        // Checks only the TYPE_MOBILE network. A null context, or any exception such as a missing
        // mobile NetworkInfo, returns false.
        try {
            if (context != null) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);

                NetworkInfo mobNetInfo = connectivityManager
                        .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

                if (mobNetInfo.isConnected()) {
                    return true;
                }

            }
        } catch (Exception e) {
        }

        return false;
    }


    public static String formatString(String format, String paramren) {
        return String.format(format, paramren);
    }

    /**
     * get country code
     */
    public static String getCountryCode(Context context) {
        String countryCode;
        try {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Priority is the SIM country first, then the network country on non-CDMA phones, then
            // "us". Only two-letter codes are accepted.
            String simCountry = tm.getSimCountryIso();
            if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
                countryCode = simCountry.toLowerCase(Locale.US);
            } else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // device is not CDMA
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                    countryCode = networkCountry.toLowerCase(Locale.US);
                } else {
                    countryCode = "us";
                }
            } else {
                countryCode = "us";
            }
        } catch (Exception e) {
            countryCode = "us";
            e.printStackTrace();
        }


        if (TextUtils.isEmpty(countryCode)) {
            countryCode = "us";
            try {
                final Configuration c = context.getResources().getConfiguration();
                countryCode = c.locale.getCountry();
            } catch (Exception e) {

            }
        }

        // Lowercased and stripped of all whitespace, so a SIM value of "GB" comes back as "gb".
        return removeWhitespace(countryCode.toLowerCase());
    }

    /**
     * get version code
     */
    public static int getVersionCode(Context context, String pkgName) {
        // Returns 100 when the package is not found.
        int version = 100;

        try {
            PackageInfo pk = context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_UNINSTALLED_PACKAGES);
            version = pk.versionCode;
        } catch (PackageManager.NameNotFoundException e) {

        }

        return version;
    }


    /**
     * get device sign
     */
    public static String getDeviceIdHash(Context context) {
        // SHA-1 of the ANDROID_ID's UTF-8 bytes as 40 lowercase hex characters. It stays empty if
        // any step throws, for example on a null id.
        String hash = "";
        try {
            final String androidId = Settings.Secure.getString(
                    context.getContentResolver(), Settings.Secure.ANDROID_ID);
            final MessageDigest mDigest = MessageDigest.getInstance("SHA-1");
            byte[] result = mDigest.digest(androidId.getBytes("UTF-8"));
            final StringBuilder sb = new StringBuilder();
            for (byte b : result) {
                // %02X on a byte prints its unsigned value, so every byte adds exactly two
                // characters.
                sb.append(String.format("%02X", b));
            }
            hash = sb.toString().toLowerCase();
            hash = removeWhitespace(hash);
        } catch (Exception e) {

        }

        return hash;
    }

    /**
     * remove white space
     */
    public static String removeWhitespace(String string) {
        // \s matches spaces, tabs and line breaks anywhere in the string, not only at the ends.
        return string.replaceAll("\\s", "").trim();
    }

    /**
     * check interval
     */
    public static boolean isIntervalElapsed(long clickTime, long intervalTime) {
        long checkIntervalMs = intervalTime;
        // The absolute value makes a timestamp in the future count as well. A click 5000 ms ago
        // with an interval of 3000 returns true.
        long diff = Math.abs(clickTime - System.currentTimeMillis());
        if (diff >= checkIntervalMs) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * parse string to float
     */
    public static float parseFloatOr(String str, float defValue) {
        // Both a null and an unparseable string give defValue.
        float value = defValue;
        if (str != null) {
            try {
                value = Float.parseFloat(str);
            } catch (NumberFormatException ex) {
                value = defValue;
            }
        }
        return value;
    }

    /**
     * convert from fahrenheit to celsius
     */
    public static String fahrenheitToCelsius(String fa) {
        // 100 °F gives 37.78, which rounds to "38". Non-numeric input throws
        // NumberFormatException.
        Double result = (Double.valueOf(fa) - 32) * 5.0 / 9.0;
        long intTemp = Math.round(result);
        return intTemp + "";
    }

    /**
     * convert hours to millis second
     */
    public static long hoursToMillis(int hours) {
        // 60L forces long arithmetic, so large hour counts do not overflow int. 2 hours gives
        // 7,200,000.
        return hours * 60L * 60 * 1000;
    }

    public static boolean isWithinInterval(long lastUpadte, long hours) {
        // The second argument is compared directly with elapsed milliseconds, so it must be a
        // millisecond span such as hoursToMillis(2).
        return System.currentTimeMillis() - lastUpadte <= hours;
    }

    /**
     * check if SIM is ready
     */
    public static boolean isSimReady(Context context) {
        boolean isReady = false;
        try {
            final TelephonyManager manger = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Any exception leaves the result false.
            isReady = TelephonyManager.SIM_STATE_READY == manger.getSimState();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isReady;
    }

    /**
     * check if samsung model
     */
    public static boolean isSamsung() {
        // Case-insensitive substring match on the manufacturer after whitespace is removed.
        return AppUtils.removeWhitespace(Build.MANUFACTURER).
                toLowerCase().indexOf("samsung") != -1;
    }


    /**
     * get random number
     */
    public static int randomNumber() {
        // nextInt(500) yields 0 to 499, and the modulo leaves that unchanged, so the result ranges
        // from 1 to 500.
        return new Random().nextInt(500) % 500 + 1;
    }
}
