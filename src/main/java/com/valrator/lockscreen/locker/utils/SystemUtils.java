/*
 * Wraps platform queries for storage, package version, network, locale and installed packages.
 * Each helper returns a fallback value instead of throwing: an empty string, null, -1 or false.
 * The storage path joins the external storage root with LockStyleConstants.diyLockerPathSuffix,
 * and isNewVersionAvailable compares getVersionCode against a version code stored in prefs.
 */
package com.valrator.lockscreen.locker.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.valrator.lockscreen.locker.prefs.BasedPrefs;

import java.io.File;
import java.util.Locale;

public class SystemUtils {

    /**
     * Returns "" when external storage is not mounted or when creating the directory throws;
     * otherwise it returns the path with a trailing separator, e.g.
     * "/storage/emulated/0/diylocker/". mkdirs also creates missing parent directories.
     */
    public static String getAppStorageDir() {
        String storagePath = "";
        if (isExternalStorageMounted()) {
            storagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + LockStyleConstants.diyLockerPathSuffix;
            try {
                File dir = new File(storagePath +"/");
                dir.mkdirs();
            } catch (Exception e) {
                storagePath = "";
            }
        }
        return storagePath;
    }


    public static String getVersionName(Context cx) {
        String versionName = null;

        if (cx != null) {
            // The ComponentName is built only to get the context's package name; the class passed
            // to it does not change the result.
            ComponentName comp = new ComponentName(cx, cx.getClass());
            PackageInfo pinfo;
            try {
                pinfo = cx.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
                versionName = pinfo.versionName;
            } catch (Exception e) {
                versionName = null;
            }
        }

        return versionName;
    }

    /**
     * The stored VERSION_CODE defaults to the current code, so with nothing stored the result is
     * false. With stored 12 and current 13 it is true. A current code of -1 is never greater than
     * a stored value of -1 or higher.
     */
    public static boolean isNewVersionAvailable(Context context, BasedPrefs prefs) {
        boolean isNewVersion;
        int currentVersionCode = getVersionCode(context);
        isNewVersion = currentVersionCode > prefs.getInt("VERSION_CODE", currentVersionCode);
        return isNewVersion;
    }

    public static int getVersionCode(Context cx) {
        // -1 is returned for a null context or a failed lookup; real version codes are positive.
        int versionCode = -1;

        if (cx != null) {
            ComponentName comp = new ComponentName(cx, cx.getClass());
            PackageInfo pinfo;
            try {
                pinfo = cx.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
                versionCode = pinfo.versionCode;
            } catch (Exception e) {
                versionCode = -1;
            }
        }

        return versionCode;
    }

    public static boolean isNetworkAvailable(Context cx) {
        boolean available = false;

        if (cx != null) {
            ConnectivityManager conMgr = (ConnectivityManager) cx
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (conMgr != null) {
                try {
                    // Asks for the active network twice; any exception, or no active network,
                    // gives false.
                    available = (conMgr.getActiveNetworkInfo() != null && conMgr
                            .getActiveNetworkInfo().isAvailable());
                } catch (Exception e) {
                    available = false;
                }
            }
        }

        return available;
    }

    public static boolean isExternalStorageMounted() {
        return (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED));
    }

    /**
     * Reads the JVM default locale, which can differ from the resource configuration locale read
     * by isEnglishLocale.
     */
    public static boolean isDefaultLocaleEnglish(){
        return "en".equalsIgnoreCase(Locale.getDefault().getLanguage());
    }

    public static boolean isEnglishLocale(Context context){
        return "en".equalsIgnoreCase(context.getResources().getConfiguration().locale.getLanguage());
    }

    public static boolean isChineseLocale(Context context){
        return "zh".equalsIgnoreCase(context.getResources().getConfiguration().locale.getLanguage());
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Any exception, including the NameNotFoundException thrown for a missing package,
            // gives false. GET_GIDS only chooses which extra details the lookup returns.
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_GIDS);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns the given value unchanged.
     */
    public static float passThrough(float input) {
        return input;
    }
}
