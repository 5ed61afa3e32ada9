/*
 * Two small helpers: one reports whether a package is installed by asking the package manager for
 * its application info, the other returns the current locale's language code, lower-cased in the
 * US locale with all whitespace removed.
 */
package com.valrator.lockscreen.locker.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.Locale;

public class AppUtils {

    public static boolean isAppInstalled(Context context, String packageName) {
        boolean isInstall = false;
        if (!TextUtils.isEmpty(packageName)) {
            try {
                PackageManager mPackageManager = context.getPackageManager();
                // Only success matters here: the lookup throws for an absent package, which leaves
                // the result false, as does a null or empty name.
                mPackageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                isInstall = true;
            } catch (Exception e) {

            }
        }
        return isInstall;
    }

    public static String getLanguage(Context context) {
        String result = context.getResources().getConfiguration().locale.getLanguage();
        if (null != result) {
            result = result.toLowerCase(Locale.US);
        }
        return removeWhitespace(result);
    }

    public static String removeWhitespace(String input) {
        return input.replaceAll("\\s", "").trim();
    }
}
