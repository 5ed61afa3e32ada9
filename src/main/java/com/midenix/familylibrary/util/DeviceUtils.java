/*
 * Reads device facts for request parameters: the Android ID, this app's version code and a
 * two-letter country code from the SIM or network. Each method turns failures into a fallback, an
 * empty string or -1, instead of throwing.
 */
package com.midenix.familylibrary.util;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Locale;

public class DeviceUtils {

    @SuppressLint("DefaultLocale")
    public static String getAndroidId(Context context) {
        // The ID is lowercased; any exception, including a null ID reaching toLowerCase, yields an
        // empty string.
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID).toLowerCase();
            return androidId;
        } catch (Exception e) {
            return "";
        }
    }

    public static int getVersionCode(Context context) {
        int version = -1;
        if (context != null) {
            // The component's package is the context's own package, so this is the running app's
            // version code; a null context or a failed lookup gives -1.
            ComponentName comp = new ComponentName(context, context.getClass());
            try {
                PackageInfo pinfo = context.getPackageManager().getPackageInfo(comp.getPackageName(),
                        0);
                version = pinfo.versionCode;
            } catch (Exception e) {
                version = -1;
            }
        }
        return version;
    }

    public static String getSimCountry(Context context) {
        String sim_country = "";
        try {
            TelephonyManager telephonyManager =
                    ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
            sim_country = telephonyManager.getSimCountryIso();
            // A SIM code of "US" becomes "us"; anything not two characters long falls through to
            // the network country, except on CDMA phones, where the result is empty.
            if (sim_country != null && sim_country.length() == 2) { // SIM country code is available
                sim_country = sim_country.toLowerCase(Locale.US);
            } else if (telephonyManager.getPhoneType()
                    != telephonyManager.PHONE_TYPE_CDMA) { // not a CDMA device
                String networkCountry = telephonyManager.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) { // network country
                 // code is available
                    sim_country = networkCountry.toLowerCase(Locale.US);
                } else {
                    sim_country = "";
                }
            } else {
                sim_country = "";
            }
        } catch (Exception e) {
            sim_country = "";
        }
        return sim_country;
    }
}
